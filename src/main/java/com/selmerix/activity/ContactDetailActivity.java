/*
 * Shows ContactDetailFragment for the contact Uri carried as intent data. launch builds the
 * explicit view intent that opens this activity.
 */
package com.selmerix.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.selmerix.R;
import com.selmerix.loader.LoaderManager;

public class ContactDetailActivity extends BaseActivity {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            Uri lookupUri = getIntent().getData();
            if (lookupUri == null)
                finish();
            ContactDetailFragment contactDetailFragment = (ContactDetailFragment) getSupportFragmentManager().findFragmentByTag("ContactDetailActivity");
            // The tag check avoids adding a second fragment when the activity is recreated and the
            // fragment manager already holds the tagged one.
            if (contactDetailFragment==null) {
                contactDetailFragment = ContactDetailFragment.newInstance(lookupUri);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(android.R.id.content , contactDetailFragment, "ContactDetailActivity");
                ft.commit();
            }
            LoaderManager.getInstance().register(contactDetailFragment);
        } else
            finish();
        this.setTitle(R.string.contact_detail);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starts the activity from any Context with the Uri as its data. onCreate requests finish when
     * that data is null.
     */
    public static void launch(Context ctx, Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setType("vnd.android.cursor.dir/contact");
        i.setClass(ctx, ContactDetailActivity.class);
        i.setData(uri);
        ctx.startActivity(i);
    }
    
}
