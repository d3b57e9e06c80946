/*
 * Shows the backend's plans of one type as tappable rows and runs the chosen payment. loadPlans
 * fetches the plans and adds one row per plan to lnrPlans; on a tap it first calls onChoose and
 * then opens PaymentSelectionDialog. onPaymentSelect hands the method and price to startPayment.
 * The insights screen shares both functions and the activity_go_pro layout, passing an onChoose
 * that keeps the plan's price.
 */
package com.norvirex.norvirex.insights

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norvirex.android.util.CommonUtils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ProPopUps
import com.norvirex.stubs.PaymentGateway
import kotlinx.android.synthetic.main.activity_go_pro.*
import kotlinx.android.synthetic.main.raw_pro_plan.view.*

/** Go Pro: the backend's plans; choosing one opens PaymentSelectionDialog, whose choice starts the payment. */
class GoProActivityKt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_pro)
        // Uses the default onChoose, which does nothing; the price to pay comes in through
        // onPaymentSelect.
        loadPlans(this, "pro")
    }

    fun onPaymentSelect(paymentMethod: Int, planId: Int?, finalPrice: String?, couponMasterId: Int?, userCouponMappingId: Int?) {
        startPayment(this, paymentMethod, finalPrice)
    }
}

/**
 * Lists the backend's plans of the type; a tap opens PaymentSelectionDialog with the popup texts,
 * the plan and the extras the activity was started with ("pro_from_tag", "insights_promo_code").
 */
internal fun loadPlans(activity: AppCompatActivity, type: String, onChoose: (JsonObject) -> Unit = {}) {
    // The call carries the device id, the stored access token and the plan type, such as "pro" or
    // "insights".
    val call = NorviRex.apiClient.getProPlans(CommonUtils.getDeviceId(activity), NorviRex.getApp().accessToken, type)
    ApiCallManager.enqueue("getProPlans", call, object : CallbackAdapter() {
        override fun onApiResponse(e: ErrorResponse?, baseResponse: BaseResponse?) {
            // On failure the message is shown as a toast and no rows are added.
            if (e != null) {
                CommonUtils.showToast(activity, e.message, 1, false)
                return
            }
            // The answer's data must be an object holding popup and plans; otherwise the cast
            // fails.
            val data = baseResponse!!.data as JsonObject
            val popup = Gson().fromJson(data["popup"], ProPopUps::class.java)
            for (element in data.getAsJsonArray("plans")) {
                val plan = element.asJsonObject
                // Inflated against lnrPlans for its layout parameters but not attached, since
                // addView below attaches it.
                val row = activity.layoutInflater.inflate(R.layout.raw_pro_plan, activity.lnrPlans, false)
                row.tvPlanTitle.text = plan["title"].asString
                row.tvPlanPrice.text = activity.getString(R.string.rupees) + plan["price"].asString
                row.setOnClickListener {
                    // onChoose runs before the dialog opens, so the insights screen has the price
                    // stored before any payment method can be chosen.
                    onChoose(plan)
                    // The arguments start from the activity's extras, so those values travel
                    // alongside the plan keys.
                    val args = activity.intent.extras ?: Bundle()
                    args.putParcelable("extra_popup_data", popup)
                    args.putInt("extra_plan", plan["plan"].asInt)
                    args.putInt("extra_plan_id", plan["plan_id"].asInt)
                    args.putString("extra_price", plan["price"].asString)
                    val dialog = PaymentSelectionDialog.newInstance()
                    dialog.arguments = args
                    dialog.show(activity.supportFragmentManager, "payment_selection")
                }
                activity.lnrPlans.addView(row)
            }
        }
    })
}

/** The purchase check: only a completed payment opens pro (the caller gets RESULT_OK); else the screen says so. */
internal fun startPayment(activity: Activity, paymentMethod: Int, amount: String?) {
    // A true result from pay is the only path to RESULT_OK; a false one leaves the screen open.
    if (PaymentGateway.pay(paymentMethod, amount)) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    } else
        CommonUtils.showToast(activity, activity.getString(R.string.payment_not_completed), 1, false)
}
