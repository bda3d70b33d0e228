/*
 * Keeps the set of sensor types the game has opened and registers one shared listener for each,
 * which serialises every reading to JSON for the game. I_init must run before any other call,
 * because it fetches the SensorManager. pause drops every registration but keeps the set, and
 * resume registers the whole set again, so sensors opened before a pause come back after it.
 */
package com.pelvero.jz3d.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvero.jz3d.UnityMessageSender;
import com.pelvero.jz3d.sdk.api.ISensorApi;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the readings of each sensor type that the game opens to the game as OnSensorChanged, with
 * {"type":..,"values":[..]}. While the activity is paused no sensor is listened to.
 */
public class SensorHelper implements ISensorApi {

    private SensorManager mSensorManager;
    /**
     * A set, so each type is registered at most once; its insertion order is the order resume
     * registers them in.
     */
    private final Set<Integer> mOpenTypes = new LinkedHashSet<Integer>();

    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("type", event.sensor.getType());
                // values is the reading's float array, whose length depends on the sensor type,
                // for example three axes for an accelerometer.
                jo.put("values", new JSONArray(event.values));
                UnityMessageSender.sendToGame("OnSensorChanged", jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void I_init(Activity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void openSensor(int type) {
        // Opening a type that is already open does nothing, so repeated calls never stack
        // registrations.
        if (mOpenTypes.add(type))
            register(type);
    }

    @Override
    public void closeSensor(int type) {
        // Removing the type first means a later resume will not bring it back.
        mOpenTypes.remove(type);
        Sensor sensor = mSensorManager.getDefaultSensor(type);
        // A type the device lacks was never registered, so there is nothing to undo.
        if (sensor != null)
            mSensorManager.unregisterListener(mListener, sensor);
    }

    @Override
    public void resume() {
        for (int type : mOpenTypes)
            register(type);
    }

    @Override
    public void pause() {
        // Unregisters the listener from all sensors at once, but leaves mOpenTypes intact for
        // resume.
        mSensorManager.unregisterListener(mListener);
    }

    private void register(int type) {
        Sensor sensor = mSensorManager.getDefaultSensor(type);
        // A type the device lacks stays in the set and is skipped without any message.
        if (sensor != null)
            mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }
}
