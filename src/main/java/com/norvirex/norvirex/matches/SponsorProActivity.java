/*
 * Fetches the sponsor-pro content once in onCreate and fills the bound views from the answer's
 * data object. fill writes one text and shows or hides a row depending on whether the text is
 * empty. fillRows applies fill by index to a fixed set of views from a JSON array. The banner is
 * hidden when its address is empty and loaded otherwise, and the contact address is kept for the
 * button.
 */
package com.norvirex.norvirex.matches;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.android.util.CommonUtils;
import com.norvirex.android.view.Button;
import com.norvirex.android.view.TextView;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;

import butterknife.ButterKnife;

/**
 * What sponsoring with a pro account gives, from the backend: title, banner, benefits, notes and
 * how-to; rows with no text are hidden. "Contact us" writes to the address the backend gives.
 * The views are bound by SponsorProActivity_ViewBinding.
 */
public class SponsorProActivity extends AppCompatActivity {
    /**
     * Package-private and not assigned here: ButterKnife.bind sets them, so they stay null until
     * onCreate has called it.
     */
    Button btnContactUs;
    TextView tvTitle, tvSubTitle, tvBenefitTitle, tvBenefit1, tvBenefit2, tvBenefit3, tvBenefit4, tvBenefit5, tvInfoBottom1, tvInfoBottom2,
            tvHowTitle, tvHow1, tvHow2, tvHow3, tvHow4;
    ImageView ivBanner;
    LinearLayout layBenefit1, layBenefit2, layBenefit3, layBenefit4, layBenefit5, layHow;
    /**
     * Null until the answer arrives; the button reads it at tap time.
     */
    private String contactEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_pro);
        ButterKnife.bind(this);
        // The mailto URI is built on each tap, so it uses whatever address the answer has stored
        // by then.
        btnContactUs.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactEmail))));
        ApiCallManager.enqueue("get_sponsor_pro", NorviRex.apiClient.getSponsorPro(CommonUtils.getDeviceId(this), NorviRex.getApp().getAccessToken()), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse err, BaseResponse response) {
                if (err != null) {
                    CommonUtils.showToast(SponsorProActivity.this, err.getMessage(), 1, false);
                    return;
                }
                JsonObject data = (JsonObject) response.getData();
                contactEmail = data.get("contact_email").getAsString();
                // For these titles the text view is its own row, so an empty title hides only
                // itself; the how title instead hides the whole layHow block.
                fill(tvTitle, tvTitle, data.get("title"));
                fill(tvSubTitle, tvSubTitle, data.get("sub_title"));
                fill(tvBenefitTitle, tvBenefitTitle, data.get("benefit_title"));
                fill(tvHowTitle, layHow, data.get("how_title"));
                // Benefits beyond five are ignored, and missing ones hide their layouts: a
                // three-item array hides layBenefit4 and layBenefit5.
                fillRows(new TextView[]{tvBenefit1, tvBenefit2, tvBenefit3, tvBenefit4, tvBenefit5}, new View[]{layBenefit1, layBenefit2, layBenefit3, layBenefit4, layBenefit5},
                        data.getAsJsonArray("benefits"));
                // With no row array, each text view is hidden on its own.
                fillRows(new TextView[]{tvInfoBottom1, tvInfoBottom2}, null, data.getAsJsonArray("info_bottom"));
                fillRows(new TextView[]{tvHow1, tvHow2, tvHow3, tvHow4}, null, data.getAsJsonArray("how"));
                String banner = data.get("banner").getAsString();
                // Visibility is set before loading, so an empty banner address leaves the image
                // hidden.
                ivBanner.setVisibility(CommonUtils.isEmptyString(banner) ? View.GONE : View.VISIBLE);
                CommonUtils.loadImage(SponsorProActivity.this, banner, ivBanner, false, false, -1, false, null, "l", "sponsor/");
            }
        });
    }

    /** Sets the text and hides its row when there is none. */
    private void fill(TextView textView, View row, JsonElement text) {
        // A missing key and a JSON null both become the empty string.
        String value = text == null || text.isJsonNull() ? "" : text.getAsString();
        textView.setText(value);
        row.setVisibility(CommonUtils.isEmptyString(value) ? View.GONE : View.VISIBLE);
    }

    private void fillRows(TextView[] textViews, View[] rows, JsonArray texts) {
        for (int i = 0; i < textViews.length; i++)
            fill(textViews[i], rows == null ? textViews[i] : rows[i], texts != null && i < texts.size() ? texts.get(i) : null);
    }
}
