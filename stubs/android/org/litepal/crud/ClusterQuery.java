package org.litepal.crud;

import java.util.List;

/** Stand-in for the LitePal library's ClusterQuery: a where clause waiting for find(). */
public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> cls) {
        return DataSupport.query(cls, conditions);
    }
}
