/*
 * A tab that only sets a fixed toolbar title in initData. It registers no listeners and ignores
 * clicks.
 */
package gov.mivilix.sunshinepartybuilding.ui.fragment;

import android.view.View;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;

public class InterviewFragment extends BaseFragment {

    private TextView center_toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_interview;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        center_toolbar.setText("群众走访");
    }

    @Override
    protected void processClick(View v) {

    }
}
