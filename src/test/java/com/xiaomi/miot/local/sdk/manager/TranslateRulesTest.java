package com.xiaomi.miot.local.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.xiaomi.miot.localtranslatesrv.ITranslate.LocalTranslateManager;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2.IotException;
import com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2.MiirAirconditionIr02;
import com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2.PhilipsMoonlight;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A translated-code device class (a washer with a program table) in both directions, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class TranslateRulesTest {
    private static final String WASHER = "viomi.washer.v6";

    @Test
    public void washerPropertiesEventsAndActionsTranslateBothWays() throws Exception {
        TranslateService service = TranslateService.getInstance();
        // device readings to spec values: program name through the table, wash step counted from 1
        assertEquals(2, service.getPropValue(WASHER, 2, 3, "cottons"));
        assertEquals(1, service.getPropValue(WASHER, 2, 2, 0));
        // spec value to device call
        JSONObject set = service.buildSetRequest(WASHER, 2, 3, 5);
        assertEquals("set_wash_program", set.getString("method"));
        assertEquals("Dry", set.getJSONArray("params").getString(0));
        JSONObject action = service.invokeAction(WASHER, 2, 2, "[]");
        assertEquals("set_wash_action", action.getString("method"));
        assertEquals(0, action.getJSONArray("params").getInt(0));

        LocalTranslateManager manager = service.translateManager;
        SpecProperty subscribe = new SpecProperty();
        subscribe.setModel(WASHER);
        subscribe.setSiid(2);
        subscribe.setPiid(1);
        assertEquals("wash_end", manager.eventSpecToProfile("t", subscribe).getName());
        ProfileProperty event = new ProfileProperty();
        event.setModel(WASHER);
        event.setName("wash_end");
        SpecProperty spec = manager.eventProfileToSpec("t", event);
        assertEquals(2, spec.getSiid());
        assertEquals(1, spec.getPiid());
    }

    @Test
    public void unknownCloudOnlyAndBadValuesAreNotTranslated() throws Exception {
        TranslateService service = TranslateService.getInstance();
        // a model with no rule: the caller's own request stands, a reading passes unchanged
        assertNull(service.buildSetRequest("acme.unknown.v1", 2, 1, true));
        assertEquals("raw", service.getPropValue("acme.unknown.v1", 2, 1, "raw"));
        // a model kept for the cloud: empty request
        assertEquals(0, service.buildSetRequest("rockrobo.vacuum.v1", 2, 1, true).length());
        // values outside the washer's table or form
        assertEquals(0, service.buildSetRequest(WASHER, 2, 3, 99).length());
        assertEquals("bogus", service.getPropValue(WASHER, 2, 3, "bogus"));
        assertEquals(0, service.invokeAction(WASHER, 2, 1, "not an array").length());
        // an event the class does not know
        ProfileProperty event = new ProfileProperty();
        event.setModel(WASHER);
        event.setName("door_open");
        assertEquals(IotException.NOT_IMPLEMENTED.getCode(), service.translateManager.eventProfileToSpec("t", event).getStatus());
    }

    @Test
    public void cookerCancelActionSendsTheEndCommand() throws Exception {
        JSONObject action = TranslateService.getInstance().invokeAction("chunmi.cooker.normal4", 2, 2, "[]");
        assertEquals("set_func", action.getString("method"));
        assertEquals("end", action.getJSONArray("params").getString(0));
    }

    @Test
    public void heaterLockReadsBackAsSet() throws Exception {
        TranslateService service = TranslateService.getInstance();
        assertEquals(1, service.buildSetRequest("leshow.heater.bs1", 5, 1, true).getJSONArray("params").getInt(0));
        assertEquals(true, service.getPropValue("leshow.heater.bs1", 5, 1, 1));
    }

    @Test
    public void fridgeRealTemperatureIsNotWrittenAsTheFreezerTarget() throws Exception {
        assertFalse(TranslateService.getInstance().buildSetRequest("viomi.fridge.w2", 3, 2, 4).has("method"));
    }

    @Test
    public void fanlightSceneReadsAsItsSpecValue() throws Exception {
        assertEquals(2, TranslateService.getInstance().getPropValue("opple.light.fanlight", 2, 2, "TV"));
    }

    @Test
    public void ceilingColorTemperatureIsSentAsAnArray() throws Exception {
        JSONObject set = TranslateService.getInstance().buildSetRequest("philips.light.lrceiling", 2, 3, 4000);
        assertEquals("set_kcct", set.getString("method"));
        assertEquals(4000, set.getJSONArray("params").getInt(0));
    }

    @Test
    public void bulbSceneFiveIsSentAsDeviceSceneZero() throws Exception {
        JSONObject set = TranslateService.getInstance().buildSetRequest("philips.light.bulb", 2, 3, 5);
        assertEquals("apply_fixed_scene", set.getString("method"));
        assertEquals(0, set.getJSONArray("params").getInt(0));
    }

    @Test
    public void airconditionerIndoorTemperatureReadsInDegrees() throws Exception {
        assertEquals(24.0f, TranslateService.getInstance().getPropValue("zhimi.aircondition.sa1", 4, 1, 240));
    }

    @Test
    public void windowOpenerStatusIsWrittenWhereItIsRead() throws Exception {
        JSONObject set = TranslateService.getInstance().buildSetRequest("y.yunyiwopener.yypy24", 2, 1, 1);
        assertEquals("setStatus", set.getString("method"));
        assertEquals(0, set.getJSONArray("params").getInt(0));
    }

    @Test
    public void airconditionerUndefinedPropertyIsNotSentAsVerticalRange() throws Exception {
        assertEquals(0, TranslateService.getInstance().buildSetRequest("zhimi.aircondition.v2", 2, 4, 90).length());
    }

    @Test
    public void preCookerStatusReadsFoldedAndTimeLeftChangeMapsToItsProperty() throws Exception {
        assertEquals(1, TranslateService.getInstance().getPropValue("chunmi.pre_cooker.eh1", 2, 1, 9));
        SpecProperty left = changed("chunmi.pre_cooker.eh1", "t_left", 30);
        assertEquals(2, left.getSiid());
        assertEquals(2, left.getPiid());
        assertEquals(30, left.getValue());
    }

    @Test
    public void airconditionerFanLevelTwoReadsBackAsSet() throws Exception {
        TranslateService service = TranslateService.getInstance();
        int sent = service.buildSetRequest("idelan.aircondition.v1", 3, 2, 2).getJSONArray("params").getInt(0);
        assertEquals(2, service.getPropValue("idelan.aircondition.v1", 3, 2, sent));
    }

    @Test
    public void irAirconditionerPowerActionsSendTheirOwnKeys() throws Exception {
        JSONObject on = new JSONObject();
        JSONObject off = new JSONObject();
        new MiirAirconditionIr02().fillExecuteActionData(2, 5, List.of(), on);
        new MiirAirconditionIr02().fillExecuteActionData(2, 6, List.of(), off);
        assertEquals("power_on", on.getJSONObject("params").getJSONArray("keys").getString(0));
        assertEquals("power_off", off.getJSONObject("params").getJSONArray("keys").getString(0));
    }

    @Test
    public void moonlightColorTemperatureIsReadUnderItsNotifyKey() throws Exception {
        PhilipsMoonlight light = new PhilipsMoonlight();
        assertEquals(4, light.decodePropertyChangedInternal(light.encodeGetPropertyParam(2, 4)).getPiid());
    }

    @Test
    public void waterPurifierLx10ReadingsAndPushedChangesMapToTheirProperties() throws Exception {
        assertEquals(1, TranslateService.getInstance().getPropValue("yunmi.waterpuri.lx10", 2, 1, "idle"));
        SpecProperty tds = changed("yunmi.waterpuri.lx10", "tds_out", 25);
        assertEquals(3, tds.getSiid());
        assertEquals(2, tds.getPiid());
        assertEquals(25, tds.getValue());
        SpecProperty flow = changed("yunmi.waterpuri.lx10", "f1_usedflow", 100);
        assertEquals(4, flow.getSiid());
        assertEquals(2, flow.getPiid());
    }

    @Test
    public void waterPurifierLx12ReadsFiltersAndTdsWhereTheirChangesArePushed() throws Exception {
        TranslateService service = TranslateService.getInstance();
        assertEquals("f1_usedtime", service.buildGetPropRequest("yunmi.waterpuri.lx12", 2, 1).getJSONArray("params").getString(0));
        assertEquals("tds_out", service.buildGetPropRequest("yunmi.waterpuri.lx12", 5, 2).getJSONArray("params").getString(0));
    }

    // a property change that the device pushes, as the manager maps it back to spec form
    private static SpecProperty changed(String model, String name, Object value) {
        ProfileProperty change = new ProfileProperty();
        change.setModel(model);
        change.setName(name);
        change.setValue(value);
        return TranslateService.getInstance().translateManager.propProfileToSpec("t", change);
    }
}
