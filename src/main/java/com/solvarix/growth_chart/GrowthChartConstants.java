package com.solvarix.growth_chart;

/**
 * These values travel between screens as the int extra "child_type". 0 and any other value match
 * none of them.
 */
public class GrowthChartConstants {
    public static final int CHILD_TYPE_FETUS = 100; // 胎兒 Week
    public static final int CHILD_TYPE_NEW_BORN = 200; // 幼兒
    public static final int CHILD_TYPE_TEENAGE = 300; // 兒童/青少年 Year
}
