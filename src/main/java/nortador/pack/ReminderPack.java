/*
 * Carries an ArrayList of ReminderBO; the setter keeps the caller's own list, so later edits to
 * that list show through the getter.
 */
package nortador.pack;

import nortador.bo.ReminderBO;

import java.util.ArrayList;

public class ReminderPack extends BasePack {

    private ArrayList<ReminderBO> reminderBOs;

    public ArrayList<ReminderBO> getReminderBOs() {
        return reminderBOs;
    }

    public void setReminderBOs(ArrayList<ReminderBO> reminderBOs) {
        this.reminderBOs = reminderBOs;
    }

}
