/*
 * Collects every phone number from the device contacts into a JSON array and uploads it in one
 * blocking request under the key "contacts", logging an I/O failure.
 */
package com.norvirex.norvirex.user

import android.app.IntentService
import android.content.Intent
import android.provider.ContactsContract
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norvirex.android.util.CommonUtils
import com.norvirex.norvirex.NorviRex
import com.orhanobut.logger.Logger
import java.io.IOException

/** Sends the phone numbers of the phone's contacts to the backend, which finds the players among them. */
class SyncContactsIntentService : IntentService("SyncContactsIntentService") {
    /**
     * IntentService runs this on a worker thread, so the synchronous execute() call does not block
     * the UI.
     */
    override fun onHandleIntent(intent: Intent?) {
        val numbers = JsonArray()
        // A null cursor skips the loop and an empty array is still uploaded; numbers keep their
        // stored formatting, and duplicates are sent as they are.
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
            while (it.moveToNext()) numbers.add(it.getString(0))
        }
        val request = JsonObject()
        request.add("contacts", numbers)
        try {
            NorviRex.apiClient.uploadContacts(CommonUtils.getDeviceId(this), NorviRex.getApp().accessToken, request).execute()
        } catch (e: IOException) {
            Logger.e(e, "contacts upload failed")
        }
    }
}
