package com.selmerix.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

/**
 * Base of the list fragments. The support library of this build restores a fragment's view state
 * without telling it, so onViewStateRestored is called here once the activity is created, with the
 * saved state the fragment was restored from (null on a first start).
 */
public class BaseFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onViewStateRestored(savedInstanceState);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }
}
