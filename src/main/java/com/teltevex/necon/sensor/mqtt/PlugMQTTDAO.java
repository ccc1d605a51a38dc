/*
 * Holds one decoded plug reply as strings cut from the message, plus a success flag. SensorPlug
 * fills all five plug fields for a state reply, and only the id, power status and user id for an
 * on/off reply. It sets only the flag for removal results and unrecognised commands. Fields a
 * constructor does not set stay null.
 */
package com.teltevex.necon.sensor.mqtt;

public class PlugMQTTDAO {
    private String plug_unique_id;
    private String power_status;
    private String standby_mode;
    private String standby_energy;
    private String current_energy;
    private String user_unique_id;

    private boolean success;

    public PlugMQTTDAO()
    {
        // Every constructor except the boolean one marks the result as successful.
        success = true;
    }

    /**
     * In SensorPlug the two energy values are 8-character fields and standby_mode is one
     * character.
     */
    public PlugMQTTDAO(String plug_unique_id, String power_status, String standby_mode, String standby_energy, String current_energy, String user_unique_id) {
        this.plug_unique_id = plug_unique_id;
        this.power_status = power_status;
        this.standby_mode = standby_mode;
        this.standby_energy = standby_energy;
        this.current_energy = current_energy;
        this.user_unique_id = user_unique_id;
        success = true;
    }

    /**
     * Matches an on/off reply, which carries no energy or standby data.
     */
    public PlugMQTTDAO(String plug_unique_id, String power_status, String user_unique_id) {
        this.plug_unique_id = plug_unique_id;
        this.power_status = power_status;
        this.user_unique_id = user_unique_id;
        success = true;
    }

    /**
     * Used for removal outcomes and unrecognised replies, where only success matters.
     */
    public PlugMQTTDAO(boolean Success) {
        success = Success;
    }

    public String getPlug_unique_id() {
        return plug_unique_id;
    }

    public void setPlug_unique_id(String plug_unique_id) {
        this.plug_unique_id = plug_unique_id;
    }

    public String getPower_status() {
        return power_status;
    }

    public void setPower_status(String power_status) {
        this.power_status = power_status;
    }

    public String getStandby_mode() {
        return standby_mode;
    }

    public void setStandby_mode(String standby_mode) {
        this.standby_mode = standby_mode;
    }

    public String getStandby_energy() {
        return standby_energy;
    }

    public void setStandby_energy(String standby_energy) {
        this.standby_energy = standby_energy;
    }

    public String getCurrent_energy() {
        return current_energy;
    }

    public void setCurrent_energy(String current_energy) {
        this.current_energy = current_energy;
    }

    public String getUser_unique_id() {
        return user_unique_id;
    }

    public void setUser_unique_id(String user_unique_id) {
        this.user_unique_id = user_unique_id;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
