/*
 * Hosts DownHolderFragment in the fragmentHolder container of its own layout.
 */
package cn.com.pelrara.publicinspect.home;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.pelrara.publicinspect.R;

public class FragmentHolderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation the FragmentManager restores the existing fragment, so adding it only
        // on a fresh start avoids stacking a duplicate.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.fragmentHolder, new DownHolderFragment());
            fragmentTransaction.commit();
        }
    }
}
