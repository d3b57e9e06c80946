/*
 * Shows a plan payment dialog where the user picks Paytm or Razorpay, can apply a promo code
 * through the API, and confirms, which hands the choice to the hosting activity. onViewCreated
 * reads the plan and price from the arguments, fills the views and wires the listeners; a promo
 * response then updates the shown price, the coupon ids and which payment methods the coupon
 * allows. The positive button checks the chosen method against those flags before dismissing. The
 * fields are shared state between the click listeners and the API callback.
 */
package com.norvirex.norvirex.insights

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.norvirex.android.util.CommonUtils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ProPopUps
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.dialog_payment_selection_fragment.*

import org.json.JSONObject

class PaymentSelectionDialog: DialogFragment() {
    companion object {
        fun newInstance(): PaymentSelectionDialog {
            return PaymentSelectionDialog()
        }
    }

    var loadingDialog: Dialog? = null
    lateinit var dialogInfo: ProPopUps
    /**
     * 0 means no method chosen yet, 1 is set by the Paytm card and 2 by the Razorpay card; the
     * positive button refuses to continue while it is 0.
     */
    private var paymentMethod = 0
    private var plan = 0
    private var promoApplied = false
    private var planId: Int? = 0
    private var price: String? = ""
    private var finalPrice: String? = ""
    /**
     * -1 marks that no coupon is applied; tvRemove restores -1, and a successful promo response
     * overwrites it.
     */
    private var couponMasterId: Int? = -1
    private var userCouponMappingId: Int? = -1
    /**
     * Both flags start true and change only when a promo response arrives, so the method checks
     * matter only while promoApplied is true.
     */
    private var paytmAvailable = true
    private var razorpayAvailable = true
    private var invalidPaymentMessage = ""
    private var proFromTag = ""
    private var promoCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the window background so that only the inflated layout's own background is drawn.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_payment_selection_fragment, container)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The caller must supply these arguments, since each read uses arguments!!. price and
        // finalPrice start from the same "extra_price" value; price keeps the base amount while
        // finalPrice follows the applied promo.
        dialogInfo = arguments!!.getParcelable("extra_popup_data")
        plan = arguments!!.getInt("extra_plan")
        planId = arguments!!.getInt("extra_plan_id")
        price = arguments!!.getString("extra_price")
        finalPrice = arguments!!.getString("extra_price")
        if (arguments!!.containsKey("pro_from_tag")) {
            proFromTag = arguments!!.getString("pro_from_tag")
        }

        if (arguments!!.containsKey("insights_promo_code")) {
            promoCode = arguments!!.getString("insights_promo_code")
        }

        if (dialogInfo != null && price != null) {
            tvTitle.text = dialogInfo.title
            // Both text views show the same amount at first; tvPrice carries a strike-through and
            // is made visible only after a promo is applied, so it then shows the base price next
            // to the new final price.
            tvFinalPrice.text = getString(R.string.rupees) + finalPrice
            tvPrice.text = getString(R.string.rupees) + finalPrice
            tvPrice.paintFlags = tvApplyNow.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            btnPositive.text = dialogInfo.positiveButton
            btnNegative.text = dialogInfo.negativeButton
        }
        edtPromoCode.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        tvApplyNow.paintFlags = tvApplyNow.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvRemove.paintFlags = tvApplyNow.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        setupClickListeners()

        // For these two source tags a passed-in promo code is applied automatically. The order
        // matters: opening the entry row comes first, then the text must be set before btnApply is
        // clicked, because btnApply ignores an empty field.
        if ((proFromTag.equals("OFFER_POST", true) || proFromTag.equals("BIRTHDAY", true)) && !CommonUtils.isEmptyString(promoCode)) {
            tvApplyNow.callOnClick()
            edtPromoCode.setText(promoCode)
            btnApply.callOnClick()
        }
    }

    private fun setupClickListeners() {
        tvApplyNow.setOnClickListener {
            lnrGotPromoCode.visibility = View.GONE
            lnrApplyPromoCode.visibility = View.VISIBLE
            tvEnterPromoCode.visibility = View.VISIBLE
        }

        btnNegative.setOnClickListener {
            dialog!!.dismiss()
        }

        btnPositive.setOnClickListener {
            if (paymentMethod > 0) {
                // A method that the applied coupon does not allow blocks confirmation. For
                // example, a response with is_paytm 0 plus a Paytm choice shows
                // invalidPaymentMessage and keeps the dialog open.
                if ((paymentMethod == 1 && promoApplied && !paytmAvailable) ||
                        (paymentMethod == 2 && promoApplied && !razorpayAvailable)) {
                    CommonUtils.showToast(activity, invalidPaymentMessage, 1, true)
                } else {
                    dialog!!.dismiss()
                    // GoProActivityKt gets the full payment details including the coupon ids,
                    // while GoMatchInsightActivityKt gets only the method; any other host gets
                    // nothing after the dismiss.
                    if (activity is GoProActivityKt) {
                        (activity as GoProActivityKt).onPaymentSelect(paymentMethod, planId, finalPrice, couponMasterId, userCouponMappingId)
                    } else if (activity is GoMatchInsightActivityKt) {
                        (activity as GoMatchInsightActivityKt).onPaymentSelect(paymentMethod)
                    }
                }
            } else
                CommonUtils.showToast(activity, getString(R.string.error_select_payment_method), 1, true)
        }

        cardPaytm.setOnClickListener {
            paymentMethod = 1
            cardPaytm.setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.green_color))
            cardRazorpay.setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.gray_light))
            btnPositive.text = dialogInfo.positiveButton
            // Picking a method that the current coupon excludes removes the coupon at once through
            // the tvRemove listener, which brings the price back to the base amount.
            if (promoApplied && !paytmAvailable) {
                tvRemove.callOnClick()
                if (!CommonUtils.isEmptyString(invalidPaymentMessage))
                    CommonUtils.showToast(activity, invalidPaymentMessage, 1, true)
            }
        }
        cardRazorpay.setOnClickListener {
            cardPaytm.setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.gray_light))
            cardRazorpay.setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.green_color))
            paymentMethod = 2
            // Only plan 1 relabels the button with the subscribe text when Razorpay is chosen;
            // every other case keeps the popup's positive label.
            if (plan == 1)
                btnPositive.text = getString(R.string.btn_subscribe)
            else
                btnPositive.text = dialogInfo.positiveButton
            if (promoApplied && !razorpayAvailable) {
                tvRemove.callOnClick()
                if (!CommonUtils.isEmptyString(invalidPaymentMessage))
                    CommonUtils.showToast(activity, invalidPaymentMessage, 1, true)
            }
        }

        /*Apply promo code start*/
        btnApply.setOnClickListener {
            if (!CommonUtils.isEmptyString(edtPromoCode.text.toString()))
                applyPromoCode()
            else
                CommonUtils.showToast(activity!!, getString(R.string.err_enter_promo_code), 1, false)
        }

        // Undoes everything a promo response set that affects payment: finalPrice goes back to
        // price, both coupon ids go back to -1 and promoApplied goes back to false. The
        // paytmAvailable and razorpayAvailable flags keep their last values but are only checked
        // while promoApplied is true.
        tvRemove.setOnClickListener {
            lnrGotPromoCode.visibility = View.VISIBLE
            lnrAppliedPromoCode.visibility = View.GONE
            finalPrice = price
            tvFinalPrice.text = getString(R.string.rupees) + price
            tvFinalPrice.setTextColor(ContextCompat.getColor(activity!!, R.color.dark_gray))
            tvPrice.visibility = View.GONE
            couponMasterId=-1
            userCouponMappingId=-1
            promoApplied = false
        }

        /*Apply promo code end*/
    }

    /*Apply promo code method start*/

    private fun applyPromoCode() {
        // The request reads the promo code from edtPromoCode now, before the success path clears
        // that field.
        val call = NorviRex.apiClient.applyPromoCode(CommonUtils.getDeviceId(activity!!), NorviRex.getApp().accessToken, buildApplyPromoRequest())
        loadingDialog = CommonUtils.showProgress(activity!!, true)
        ApiCallManager.enqueue("applyPromoCode", call, object : CallbackAdapter() {
            override fun onApiResponse(e: ErrorResponse?, baseResponse: BaseResponse?) {
                // The response can arrive after the fragment has been detached. This stops it from
                // touching views or activity!!; onDestroyView has closed the progress dialog.
                if (!isAdded) return

                if (e != null) {
                    CommonUtils.showToast(activity!!, e.message, 1, false)
                    com.orhanobut.logger.Logger.e("err $e")
                } else {
                    val data = JSONObject((baseResponse!!.data as JsonObject).toString())
                    com.orhanobut.logger.Logger.e("applyPromoCode $data")
                    CommonUtils.showToast(activity!!, data.optString("message").toString(), 2, false)

                    lnrApplyPromoCode.visibility = View.GONE
                    tvEnterPromoCode.visibility = View.GONE
                    lnrAppliedPromoCode.visibility = View.VISIBLE

                    // The applied code is copied into tvAppliedPromoCode before edtPromoCode is
                    // cleared.
                    tvAppliedPromoCode.text = edtPromoCode.text.toString()
                    edtPromoCode.setText("")
                    tvPrice.visibility = View.VISIBLE
                    promoApplied = true
                    // finalPrice becomes the server's discount_amount string as it stands, and
                    // this is what the positive button passes to GoProActivityKt.
                    finalPrice = data.optString("discount_amount").toString()
                    tvFinalPrice.text = getString(R.string.rupees) + finalPrice
                    // optInt returns 0 for a missing key, so a response without these ids leaves
                    // them at 0 rather than -1.
                    couponMasterId = data.optInt("coupon_master_id")
                    userCouponMappingId = data.optInt("user_coupon_mapping_id")
                    // A method counts as allowed only when its flag is exactly 1; a missing key or
                    // any other value disallows it.
                    paytmAvailable = if (data.optInt("is_paytm") == 1) true else false
                    razorpayAvailable = if (data.optInt("is_razorpay") == 1) true else false
                    invalidPaymentMessage = data.optString("invalid_payment_message")
                    tvFinalPrice.setTextColor(ContextCompat.getColor(activity!!, R.color.win_team))
                }
                // The progress dialog is closed on both error and success while the fragment is
                // still added, else by onDestroyView.
                CommonUtils.dismissProgress(loadingDialog)
            }
        })
    }

    /**
     * The body sends the entered code, the base price rather than finalPrice, and the plan id read
     * from the arguments.
     */
    private fun buildApplyPromoRequest(): JsonObject {
        val request = JsonObject()
        request.addProperty("coupon_code", edtPromoCode.text.toString())
        request.addProperty("amount", price)
        request.addProperty("plan_id", planId)

        return request
    }
    /*Apply promo code method end*/

    override fun show(manager: FragmentManager, tag: String?) {
        // The dialog is added by a plain transaction commit. An exception thrown by commit, such
        // as the IllegalStateException raised after the host has saved its state, is printed and
        // not rethrown, so the dialog is simply not shown.
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        // Calls queued under these two tags are cancelled each time the dialog stops.
        ApiCallManager.cancelCall("getUserPaymentDetails")
        ApiCallManager.cancelCall("removeRegisteredDevice")
        super.onStop()
    }

    override fun onDestroyView() {
        CommonUtils.dismissProgress(loadingDialog)
        super.onDestroyView()
    }
}
