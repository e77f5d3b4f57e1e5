/*
 * Plain holder of a party member's name with current and maximum life.
 */
package Moduls.strategevents;

public class StrategEventSupportPartyElement {
    public String name = null;
    public int life = 0;
    public int maxLife = 0;

    public StrategEventSupportPartyElement(String name, int life, int maxLife) {
        this.name = name;
        this.life = life;
        this.maxLife = maxLife;
    }
}
