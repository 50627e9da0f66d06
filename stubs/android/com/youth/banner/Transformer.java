package com.youth.banner;

/** Stand-in for the Banner library's page transition kinds; the stand-in Banner only records the choice. */
public enum Transformer {
    Default
}
