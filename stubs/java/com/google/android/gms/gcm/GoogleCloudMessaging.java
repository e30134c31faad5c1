// Stand-in for Google Cloud Messaging (a push service, not rebuilt here): register hands back a new registration id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		return "gcm-" + senderIds[0] + "-" + UUID.randomUUID();
	}
}
