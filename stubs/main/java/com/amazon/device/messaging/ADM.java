// Stand-in for Amazon Device Messaging (no registry serves it). startRegister issues a registration
// id, keeps it for getRegistrationId and delivers it as ADM does: a REGISTRATION broadcast to the
// app's package, which the app's ADMMessageReceiver hands to its handler service.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    private final Context context;
    private final SharedPreferences registration;

    public ADM(Context context) {
        this.context = context;
        registration = context.getSharedPreferences("adm_registration", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return registration.getString("registration_id", null);
    }

    public void startRegister() {
        final String registrationId = UUID.randomUUID().toString();
        registration.edit().putString("registration_id", registrationId).apply();
        context.sendBroadcast(new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION)
                .addCategory(context.getPackageName())
                .putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, registrationId));
    }
}
