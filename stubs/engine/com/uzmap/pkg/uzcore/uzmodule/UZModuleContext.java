// Stands in for the module engine's call context: not the engine's code. It holds a script call's
// JSON params and hands results to the call's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

	private final JSONObject params;
	private final Consumer<JSONObject> callback;

	public UZModuleContext(JSONObject params, Consumer<JSONObject> callback) {
		this.params = params;
		this.callback = callback;
	}

	public boolean isNull(String name) {
		return params.isNull(name);
	}

	public int optInt(String name) {
		return params.optInt(name);
	}

	public int optInt(String name, int fallback) {
		return params.optInt(name, fallback);
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public JSONArray optJSONArray(String name) {
		return params.optJSONArray(name);
	}

	public JSONObject optJSONObject(String name) {
		return params.optJSONObject(name);
	}

	/** The callback gets a copy, as the script gets the JSON text: later changes to json do not reach it. */
	public void success(JSONObject json, boolean delete) {
		try {
			callback.accept(new JSONObject(json.toString()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
