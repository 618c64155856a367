/*
 * Stand-in for Google Play services' SafetyNet client (absent here). attest answers a JWS
 * "header.payload.signature": the payload is the statement the attestation server would make from
 * the nonce and what it sees of the calling app (package name, SHA-256 of each signing
 * certificate, SHA-256 of the APK file), with the device verdicts read from Build.TAGS. It is
 * signed RS256 with the stand-in's key (the key store that the system property
 * sobat.standin.attestKeyStore names, made by src/build/standin-keys.sh), whose certificate, for
 * attest.android.com, stands in the header's x5c.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;

public class SafetyNetClient {
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            JsonArray certificateDigests = new JsonArray();
            if (signatures != null) {
                for (Signature signature : signatures) {
                    certificateDigests.add(encode(sha256(signature.toByteArray())));
                }
            }
            boolean testKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");

            JsonObject payload = new JsonObject();
            payload.addProperty("nonce", encode(nonce));
            payload.addProperty("timestampMs", System.currentTimeMillis());
            payload.addProperty("apkPackageName", packageName);
            payload.add("apkCertificateDigestSha256", certificateDigests);
            payload.addProperty("apkDigestSha256", encode(fileSha256(context.getPackageCodePath())));
            payload.addProperty("basicIntegrity", !testKeys);
            payload.addProperty("ctsProfileMatch", !testKeys);
            if (testKeys) {
                payload.addProperty("advice", "RESTORE_TO_FACTORY_ROM");
            }

            return Tasks.forResult(new SafetyNetApi.AttestationResponse(sign(payload.toString())));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The statement as the attestation server sends it: signed, with its certificate in x5c. */
    public static String sign(String statement) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("sobat.standin.attestKeyStore"))) {
            store.load(in, password);
        }
        String certificate = encode(store.getCertificate("attest").getEncoded());
        String header = urlEncode(("{\"alg\":\"RS256\",\"x5c\":[\"" + certificate + "\"]}").getBytes(StandardCharsets.UTF_8));
        String body = encode(statement.getBytes(StandardCharsets.UTF_8));
        java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
        signer.initSign((PrivateKey) store.getKey("attest", password));
        signer.update((header + "." + body).getBytes(StandardCharsets.UTF_8));
        return header + "." + body + "." + urlEncode(signer.sign());
    }

    private static String urlEncode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] sha256(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    private static byte[] fileSha256(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }
}
