/*
 * Plain mutable holder of connection fields with no behavior.
 */
package app.model;

import org.json.JSONObject;

public class ConnectionInfo2 {
    public String connType;
    public String appId;
    public String clientId;
    public JSONObject extras;
    public int count;
}
