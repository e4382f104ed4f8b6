package com.belvonix.nolohome.unityjar.engine;

import android.content.Context;
import android.util.Log;

import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.interflow.engine.InterflowEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between Unity and the PC side: the language Unity shows, and requests to the PC.
 */
public class PivotEngine {
    private static final String TAG = "PivotEngine";
    private static PivotEngine instance;
    private final Context context;

    private PivotEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PivotEngine getInstance(Context context) {
        if (instance == null) {
            instance = new PivotEngine(context);
        }
        return instance;
    }

    /**
     * Unity shows the app's display language.
     */
    public String unityGetDisplayLanguage() {
        return NoloApplicationLike.getAppAgency().displayLanguage;
    }

    /**
     * Asks the PC to stop every game it runs for this headset.
     */
    public void requestStopAllGame() {
        try {
            JSONObject message = new JSONObject().put("version", 2).put("messageType", "STOP_ALL_GAME");
            InterflowEngine.getInstance(context).send(message.toString(), "");
        } catch (JSONException e) {
            Log.e(TAG, "requestStopAllGame: ", e);
        }
    }
}
