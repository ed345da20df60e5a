// Stand-in for the Wikitude SDK's listener of JSON objects that a world's script sends.
package com.wikitude.architect;

import org.json.JSONObject;

public interface ArchitectJavaScriptInterfaceListener
{
    void onJSONObjectReceived(JSONObject jsonObject);
}
