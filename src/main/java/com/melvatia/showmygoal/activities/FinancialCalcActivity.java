package com.melvatia.showmygoal.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.fragments.FCPageOneFragment;
import com.rakshakhegde.stepperindicator.StepperIndicator;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Step-by-step calculator that shows one page at a time in cal_frame. The first page is loaded on
 * the first create.
 */
public class FinancialCalcActivity extends AppCompatActivity {
    Toolbar mToolbar;
    StepperIndicator indicator;
    FrameLayout cal_frame;
    int currentpage = 1;
    FragmentTransaction ft;
    FancyButton next_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financialcalc);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        indicator = findViewById(R.id.stepper_indicator);
        cal_frame = findViewById(R.id.cal_frame);
        // The first page is not put on the back stack, so Back from it leaves the activity. On a
        // recreation the fragment manager has already restored the shown page and its back stack.
        if(savedInstanceState==null) {
            ft=getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.cal_frame,new FCPageOneFragment());
            ft.commit();
        }

    }
/**
 * Called by the pages to move the step indicator and retitle the toolbar.
 */
public void setHeads(int step,String title)
{
    indicator.setCurrentStep(step);
    getSupportActionBar().setTitle(title);
}

    @Override
    public void onBackPressed() {
    // Back pops one page while any remain on the stack. Only with an empty stack does Back close
    // the screen.
    if(getSupportFragmentManager().getBackStackEntryCount()==0)
    super.onBackPressed();
    else
        getSupportFragmentManager().popBackStack();
    }
}
