/*
 * Translates spec actions of an IR set-top box's service 2 into send_keys requests. Most actions
 * send one fixed key id. Action 3 turns a channel number into one digit key per decimal digit, and
 * action 8 sends two keys with an interval. Unmapped actions and other services end in the parent,
 * which throws.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiirStbIr01 extends MiirDevice{

    // IR key ids of the digit buttons 0-9
    public static String[] num2KeyId = new String[]{"56", "61", "66", "71", "76", "81", "86", "91", "96", "101"};

    private int channelName2ChannelNumber(String channelName){
        return 0;
    }

    /**
     * Splits a number into its decimal digits, most significant first. For example, 305 becomes
     * [3, 0, 5]. Each digit is taken from the character's offset from '0'.
     */
    private int[] number2Digits(int num){
        char[] chars = String.valueOf(num).toCharArray();
        int[] digits = new int[chars.length];
        for(int i=0; i<chars.length; i++){
            digits[i] = chars[i] - '0';
        }
        return digits;
    }

    /**
     * Maps each digit through num2KeyId in order. For example, channel 305 gives ["71", "56",
     * "81"]. The returned list is fixed-size and backed by the array.
     */
    private List<String> channel2Keys(int channel){
        int[] digits = number2Digits(channel);
        String[] keys = new String[digits.length];
        for(int i=0; i<digits.length; i++){
            keys[i] = num2KeyId[digits[i]];
        }
        return Arrays.asList(keys);
    }

    private List<String> channelName2Keys(String channelName){
        int channelNumber = channelName2ChannelNumber(channelName);
        return channel2Keys(channelNumber);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException, JSONException {
        // The parent always throws, so only service 2 goes on.
        if(siid != 2){
            super.fillExecuteActionData(siid, aiid, in, data);
        }
        data.put("method", "send_keys");
        String key = null;
        switch(aiid){
            case 0x01:
                key = "44";
                data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
                break;
            case 0x02:
                key = "43";
                data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
                break;
            case 0x03:
                // A channel argument is required; a null or empty list is rejected before anything
                // is read.
                if(in == null || in.size() == 0){
                    throw IotException.IRDEVICE_NOT_SUPPORT_OPERATION;
                }
                // The first argument must be a String holding a decimal integer. Any other type
                // fails the cast, and text that is not a number makes Integer.valueOf throw
                // NumberFormatException.
                List<String> keys = channel2Keys(Integer.valueOf((String)in.get(0)));
                data.put("params", new JSONObject().put("keys", new JSONArray(keys)));
                break;
            case 0x04:
                key = "51";
                data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
                break;
            case 0x05:
                key = "50";
                data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
                break;
            // There is no case 6, so action 6 falls to the default and is rejected.
            case 0x07:
                key = "1";
                data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
                break;
            // Sends key 1 and then key 42, with an interval value of 2000 passed alongside them in
            // params.
            case 0x08:
                data.put("params", new JSONObject()
                                .put("keys", new JSONArray(Arrays.asList("1", "42")))
                                .put("interval", 2000));
                break;
            // Actions 9 and 10 send the same key.
            case 0x09:
            case 0x0A:
                key = "106";
                data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
                break;
            default:
                super.fillExecuteActionData(siid, aiid, in, data);
                return;
        }
    }

}
