package com.norvirex.norvirex.insights

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvirex.norvirex.R

/** Match insights, behind the same purchase as Pro: the insight plans; the chosen method pays the chosen plan's price. */
class GoMatchInsightActivityKt : AppCompatActivity() {
    private var price: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_pro)
        // onChoose runs on each tap before the dialog opens, so price is the last plan tapped. It
        // stays null until one is.
        loadPlans(this, "insights") { price = it["price"].asString }
    }

    fun onPaymentSelect(paymentMethod: Int) {
        startPayment(this, paymentMethod, price)
    }
}
