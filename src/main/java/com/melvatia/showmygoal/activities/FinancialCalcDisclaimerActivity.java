/*
 * Shows a risk disclaimer as formatted text. The next button opens FinancialCalcActivity and
 * finishes this screen, so Back from the calculator does not return to the disclaimer.
 */
package com.melvatia.showmygoal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.melvatia.showmygoal.R;

public class FinancialCalcDisclaimerActivity extends AppCompatActivity {
Toolbar mToolbar;TextView disclaimer_txt;AppCompatButton nextbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financialcalcdisclaimer);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Risk Disclaimer");
        disclaimer_txt=findViewById(R.id.disclaimer_txt);
        disclaimer_txt.setText(Html.fromHtml("The information made herein is just for education purpose & not recommendations to any person to buy or sell any Stock / Mutual Fund / Insurance Plan etc. <b>The information provided here should be used ONLY by the Investors who are aware of the risk of Investing in various Instruments. No responsibility will be borne by the Owner of this Mobile Application, for the consequences what so ever, resulting out of acting on these recommendations.</b> Moreover, it is highly recommended to Contact your Financial Advisor before making any decision because the information provided here is a general and not specific as per your Individual Needs. The risk of loss in trading stocks, commodities, and foreign exchange can be substantial. Past results are not necessarily indicative of future results. <b>Mutual Fund investments\u00a0are subject to market risks,</b> read all scheme related documents carefully. The NAVs of the schemes may go up or down depending upon the factors and forces affecting the securities market including the fluctuations in the interest rates.\n"));

        nextbtn=findViewById(R.id.nextbtn);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent calcintent=new Intent(FinancialCalcDisclaimerActivity.this, FinancialCalcActivity.class);
                startActivity(calcintent);
                // finish runs after startActivity, so this screen is removed from the back stack
                // once the calculator opens.
                finish();
            }
        });




    }
}
