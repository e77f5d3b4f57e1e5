package Resources;

/**
 * Colors are 0xRRGGBB ints with no alpha byte, so NICE_RED has red 0xB5, green 0x0F and blue 0x13.
 */
public class ColorResources {
    //Красные тона:
    public static final int NICE_RED = 0xB50F13;
    //Зеленые тона:
    public static final int NICE_GREEN = 0x287621;
    //Желтые тона:
    public static final int NICE_YELLOW = 0xDFB304;
    //Фиолетовые тона:
    public static final int NICE_PURPLE = 0x962DFF;
    //Голубые тона:
    public static final int PALE_BLUE = 0x008AC4;
}
