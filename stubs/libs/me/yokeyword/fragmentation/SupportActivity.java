// Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): the back key goes
// through onBackPressedSupport, whose default is the normal back (pop a fragment or finish).
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        super.onBackPressed();
    }
}
