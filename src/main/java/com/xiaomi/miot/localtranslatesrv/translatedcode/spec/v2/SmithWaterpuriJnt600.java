/*
 * Translates a water purifier's status and the remaining work life and water life of three filters
 * between spec pairs and device properties. Service 2 holds the status; services 3, 4 and 5 each
 * hold one filter, with work life at property 1 and water life at property 2. Change reports and
 * read requests use the two name tables, and read values are converted by decodeGetPropertyValue.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class SmithWaterpuriJnt600 extends DefaultTranslatedDevice {

    public static final String Status = "rSysState";
    public static final String FilterWorkLife1 = "rFilterWorkLife1";
    public static final String FilterWorkLife2 = "rFilterWorkLife2";
    public static final String FilterWorkLife3 = "rFilterWorkLife3";
    public static final String FilterWaterLife1 = "rFilterWaterLife1";
    public static final String FilterWaterLife2 = "rFilterWaterLife2";
    public static final String FilterWaterLife3 = "rFilterWaterLife3";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if(siid == 2){
            // Any service 2 property is decoded here without checking piid, and only status codes
            // 4, 5 and 7 are remapped.
            int attribute = ValueFormat.toInteger(value);
            if(attribute == 4 || attribute == 5){
                // 4 becomes 3 and 5 becomes 4, while 7 becomes 5 below.
                return attribute-1;
            }else if(attribute == 7){
                return 5;
            }
        }else if(siid == 3 || siid == 4 || siid == 5){
            // Filter values pass through as integers for any piid in these services.
            return ValueFormat.toInteger(value);
        }
        // Reached for service 2 codes other than 4, 5 and 7, such as 1 or 6, and for services
        // outside 2 to 5.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop){
            case Status:
                return createSpecProperty(2,1);
            case FilterWorkLife1:
                return createSpecProperty(3,1);
            case FilterWaterLife1:
                return createSpecProperty(3,2);
            case FilterWorkLife2:
                return createSpecProperty(4,1);
            case FilterWaterLife2:
                return createSpecProperty(4,2);
            case FilterWorkLife3:
                return createSpecProperty(5,1);
            case FilterWaterLife3:
                return createSpecProperty(5,2);
            default:
                return super.decodePropertyChangedInternal(prop);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Status is only (2, 1); other service 2 pairs fall through to the inherited lookup.
        if(siid == 2 && piid == 1){
            return Status;
        }else if(siid == 3){
            if(piid == 1){
                return FilterWorkLife1;
            }else if(piid == 2){
                return FilterWaterLife1;
            }
        }else if(siid == 4){
            if(piid == 1){
                return FilterWorkLife2;
            }else if(piid == 2){
                return FilterWaterLife2;
            }
        }else if(siid == 5){
            if(piid == 1){
                return FilterWorkLife3;
            }else if(piid == 2){
                return FilterWaterLife3;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
