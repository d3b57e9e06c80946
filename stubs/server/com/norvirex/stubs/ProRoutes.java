package com.norvirex.stubs;

import static com.norvirex.stubs.BackendStub.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

/** The backend stand-in's pro routes: plans (seed "pro_plans") and promo codes (seed "promo_codes"). */
final class ProRoutes {
    static void register(BackendStub stub) {
        stub.route("GET", "pro/plans/(\\w+)", r -> {
            JsonObject plans = stub.db.getAsJsonObject("pro_plans");
            if (!plans.has(r.path.group(1)))
                throw new BackendStub.Fail(404, "No such plans");
            return plans.get(r.path.group(1));
        });
        stub.route("POST", "pro/apply-promo-code", r -> applyPromoCode(stub, r));
    }

    /** A known, unexpired code: the amount less its discount, its gateway flags and messages, and a new user-coupon mapping. */
    private static JsonElement applyPromoCode(BackendStub stub, BackendStub.Request r) {
        JsonObject user = r.user();
        String code = str(r.body, "coupon_code");
        for (JsonElement row : stub.table("promo_codes")) {
            JsonObject promo = row.getAsJsonObject();
            if (!code.equalsIgnoreCase(str(promo, "code")))
                continue;
            if (LocalDate.parse(str(promo, "expires_on")).isBefore(LocalDate.now()))
                throw new BackendStub.Fail(400, "This promo code has expired");
            JsonObject mapping = new JsonObject();
            mapping.addProperty("user_coupon_mapping_id", stub.table("user_coupons").size() + 1);
            mapping.addProperty("user_id", user.get("user_id").getAsInt());
            mapping.add("coupon_master_id", promo.get("coupon_master_id"));
            mapping.add("plan_id", r.body.get("plan_id"));
            stub.table("user_coupons").add(mapping);

            JsonObject answer = mapping.deepCopy();
            BigDecimal amount = new BigDecimal(str(r.body, "amount")).subtract(promo.get("discount").getAsBigDecimal());
            answer.addProperty("discount_amount", amount.max(BigDecimal.ZERO).toPlainString());
            for (String key : new String[]{"is_paytm", "is_razorpay", "message", "invalid_payment_message"})
                answer.add(key, promo.get(key));
            return answer;
        }
        throw new BackendStub.Fail(400, "Invalid promo code");
    }
}
