// Stand-in for Firebase Cloud Messaging: topics are accepted, the token is made once per process.
package com.google.firebase.messaging;

import java.util.UUID;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private static final String token = UUID.randomUUID().toString();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<Void> subscribeToTopic(String topic) {
		return new Task<Void>(null);
	}

	public Task<String> getToken() {
		return new Task<String>(token);
	}
}
