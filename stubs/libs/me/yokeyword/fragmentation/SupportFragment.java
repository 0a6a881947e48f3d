// Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation): lazy init on the first
// resume (e.g. the current ViewPager2 page), then visible while resumed.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Visibility follows only resume and pause, with no onSupportInvisible and no notice of hide or
 * show; Fragmentation also tracks hidden changes and reports leaving.
 */
public class SupportFragment extends Fragment {

    private boolean lazyInitDone;
    private boolean supportVisible;
    private Bundle savedState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        supportVisible = true;
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(savedState);
        }
        onSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        supportVisible = false;
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }
}
