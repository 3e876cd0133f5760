/*
 * Converts a pressure given in pascals into one of eleven display units, and gives the allowed
 * limits for each unit on channel 1 and channel 2. getValue picks the unit by its lowercase key
 * and gets len from Arith.mul of pa and that unit's VALUE_ factor. It then checks len against
 * bounds set for that unit and channel, and returns len cut to a fixed number of decimals or an
 * error string. getMin and getMax take the same keys and channels; their channel-2 figures are the
 * same as the bounds getValue checks on channel 2. All members are static, and each getValue call
 * builds its own DecimalFormat, so calls share no formatter state.
 */
package tw.com.quametia.atm500pameter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds only constants and static methods, so no instance is needed and any call can be made in
 * any order.
 */
public class Unit {
    /**
     * Each switch in this class matches these exact lowercase strings, so "PSI" or " psi" matches
     * no case. A null unit makes the String switch throw NullPointerException.
     */
    public static final String OZIN2 = "ozin2";
    public static final String INH2O = "inh2o";//吋水柱 .
    public static final String BAR = "bar";
    public static final String FTH2O = "fth2o";//呎水柱 (feet of water).
    public static final String PSI = "psi";//磅，镑，磅每平方英吋Pounds per Square Inch .
    public static final String INHG = "inhg";//吋汞柱 .
    public static final String MBAR = "mbar";
    public static final String MMHG = "mmhg";//(Torr) .
    public static final String KPA = "kpa";//千帕(或仟帕) .
    public static final String KGCM2 = "kgcm2";//(kg/cm2/Kg/cm2) .
    public static final String CMH2O = "cmh2o";//(cmH2O) .

    /**
     * 換算率
     */

    public static final double VALUE_OZIN2 = 0.0023206037881304624;
    /**
     * Each VALUE_ factor is read only by getValue, which passes pa and the factor to Arith.mul;
     * getMin and getMax never use these factors.
     */
    public static final double VALUE_INH2O = 0.004014645610265676;
    public static final double VALUE_BAR = 1.0000000474974514e-05;
    public static final double VALUE_FTH2O = 0.0003345538158904528;
    public static final double VALUE_PSI = 0.00014503774688892298;//磅每平方吋
    public static final double VALUE_INHG = 0.0002952998940259917;
    public static final double VALUE_MBAR = 0.010000000149011612;
    public static final double VALUE_MMHG = 0.0075006169117679;
    /**
     * A pascal value times the factor gives the unit value; for example 1500 Pa gives 1500 × 0.001
     * = 1.5 kPa.
     */
    public static final double VALUE_KPA = 0.001;
    public static final double VALUE_KGCM2 = 1.0197162484339205e-05;
    public static final double VALUE_CMH2O = 0.010197450151953846;

    /**
     * 範圍
     */
    static final float RANGE_OZIN2_MIN = -35, RANGE_OZIN2_MAX = 35;
    /**
     * The RANGE_ pairs are float, package-private and returned only by getMin and getMax for
     * channel 1. getValue does not read them: its channel-1 checks use their own literals, for
     * example ±56 here against ±138.3 in getValue, so changing one leaves the other as it was.
     */
    static final float RANGE_INH2O_MIN = -56, RANGE_INH2O_MAX = 56;
    static final float RANGE_BAR_MIN = -0.15f, RANGE_BAR_MAX =0.15f;
    static final float RANGE_FTH2O_MIN = -5, RANGE_FTH2O_MAX = 5;
    static final float RANGE_PSI_MIN = -2.5f, RANGE_PSI_MAX = 2.5f;
    static final float RANGE_INHG_MIN = -4.5f, RANGE_INHG_MAX = 4.5f;
    static final float RANGE_MBAR_MIN=-140,RANGE_MBAR_MAX=140;
    static final float RANGE_MMHG_MIN=-105,RANGE_MMHG_MAX=105;
    static final float RANGE_KPA_MIN = -15, RANGE_KPA_MAX = 15;
    static final float RANGE_KGCM2_MIN = -0.15f, RANGE_KGCM2_MAX = 0.15f;
    static final float RANGE_CMH2O_MIN = -141, RANGE_CMH2O_MAX = 141;


    /**
     * 供外User 取得單位的下限 (channel 1 外部高低壓, channel 2 Pa)
     */

    public static float getMin(String unit, int channel) {

        // Each case returns at once, so no case falls through into the next one.
        switch (unit) {
            case OZIN2:

                // Channel 1 returns the RANGE_ constant, channel 2 a literal, and any other
                // channel number 0.
                if (channel == 1) {
                    return RANGE_OZIN2_MIN;
                } else if (channel == 2) {
                    // This is the same figure as the ±1.16 bound getValue checks for OZIN2 on
                    // channel 2; keep the two in step when editing either.
                    return -1.16f;
                } else {
                    // For a channel other than 1 or 2, getMin and getMax both give 0, so the range
                    // collapses to [0, 0].
                    return 0;
                }
            case INH2O:
                if (channel == 1) {
                    return RANGE_INH2O_MIN;
                } else if (channel == 2) {
                    return -2.006f;
                } else {
                    return 0;
                }
            case BAR:
                if (channel == 1) {
                    return RANGE_BAR_MIN;
                } else if (channel == 2) {
                    return -0.005f;
                } else {
                    return 0;
                }
            case MBAR:
                if (channel == 1) {
                    return RANGE_MBAR_MIN;
                } else if (channel == 2) {
                    return -5.0f;
                } else {
                    return 0;
                }
            case FTH2O:
                if (channel == 1) {
                    return RANGE_FTH2O_MIN;
                } else if (channel == 2) {
                    return -0.1671f;
                } else {
                    return 0;
                }
            case PSI:
                if (channel == 1) {
                    return RANGE_PSI_MIN;
                } else if (channel == 2) {
                    return -0.072f;
                } else {
                    return 0;
                }
            case INHG:
                if (channel == 1) {
                    return RANGE_INHG_MIN;
                } else if (channel == 2) {
                    return -0.1476f;
                } else {
                    return 0;
                }

            case MMHG:
                if (channel == 1) {
                    return RANGE_MMHG_MIN;
                } else if (channel == 2) {
                    return -3.75f;
                } else {
                    return 0;
                }

            case KPA:
                if (channel == 1) {
                    return RANGE_KPA_MIN;
                } else if (channel == 2) {
                    return -0.5f;
                } else {
                    return 0;
                }

            case KGCM2:
                if (channel == 1) {
                    return RANGE_KGCM2_MIN;
                } else if (channel == 2) {
                    return -0.005f;
                } else {
                    return 0;
                }

            case CMH2O:
                if (channel == 1) {
                    return RANGE_CMH2O_MIN;
                } else if (channel == 2) {
                    return -5.1f;
                } else {
                    return 0;
                }

        }


        // Reached only when no case matches, which gives 0; with getMax also giving 0, an unknown
        // unit has the range [0, 0].
        return 0;

    }

    /**
     * 供外User 取得單位的上限 (channel 1 外部高低壓, channel 2 Pa)
     */

    public static float getMax(String unit, int channel) {

        // Mirrors getMin case for case; each maximum is the negative of the matching minimum, so
        // every range is symmetric about zero.
        switch (unit) {
            case OZIN2:

                if (channel == 1) {
                    return RANGE_OZIN2_MAX;
                } else if (channel == 2) {
                    // Channel-2 upper limit, the same figure getValue uses as its channel-2 bound
                    // for OZIN2.
                    return 1.16f;
                } else {
                    return 0;
                }
            case INH2O:
                if (channel == 1) {
                    return RANGE_INH2O_MAX;
                } else if (channel == 2) {
                    return 2.006f;
                } else {
                    return 0;
                }
            case BAR:
                if (channel == 1) {
                    return RANGE_BAR_MAX;
                } else if (channel == 2) {
                    return 0.005f;
                } else {
                    return 0;
                }
            case MBAR:
                if (channel == 1) {
                    return RANGE_MBAR_MAX;
                } else if (channel == 2) {
                    return 5.0f;
                } else {
                    return 0;
                }
            case FTH2O:
                if (channel == 1) {
                    return RANGE_FTH2O_MAX;
                } else if (channel == 2) {
                    return 0.1671f;
                } else {
                    return 0;
                }
            case PSI:
                if (channel == 1) {
                    return RANGE_PSI_MAX;
                } else if (channel == 2) {
                    return 0.072f;
                } else {
                    return 0;
                }
            case INHG:
                if (channel == 1) {
                    return RANGE_INHG_MAX;
                } else if (channel == 2) {
                    return 0.1476f;
                } else {
                    return 0;
                }

            case MMHG:
                if (channel == 1) {
                    return RANGE_MMHG_MAX;
                } else if (channel == 2) {
                    return 3.75f;
                } else {
                    return 0;
                }

            case KPA:
                if (channel == 1) {
                    return RANGE_KPA_MAX;
                } else if (channel == 2) {
                    return 0.5f;
                } else {
                    return 0;
                }

            case KGCM2:
                if (channel == 1) {
                    return RANGE_KGCM2_MAX;
                } else if (channel == 2) {
                    return 0.005f;
                } else {
                    return 0;
                }

            case CMH2O:
                if (channel == 1) {
                    return RANGE_CMH2O_MAX;
                } else if (channel == 2) {
                    return 5.1f;
                } else {
                    return 0;
                }

        }
        // An unmatched unit gives 0, the same as getMin, so callers cannot tell an unknown unit
        // from a real zero limit.
        return 0;

    }



    /**
     * 供外User PA TO UNIT
     * error_value: 0 正常, 1 超過上限, 2 低於下限
     */
    public static String getValue(final String unit, int channel, float pa, int error_value)
    {

        // len keeps 0 when the unit matches no case. error_value is a copy of a primitive
        // argument, so the changes below never reach the caller; the returned string is the only
        // result.
        double len = 0;
        // Starts true, so an unmatched unit leaves it true; that case is then caught by
        // mDecimalFormat staying null.
        boolean isNumber = true;//判断数值
        // Stays null for an unmatched unit or for a channel other than 1 or 2, and both output
        // branches test it before formatting.
        DecimalFormat mDecimalFormat = null;

        switch (unit) {
            case OZIN2:

                // len is the unit value for pa and stays a double; it is truncated only when
                // formatted at the end.
                len = Arith.mul(pa, VALUE_OZIN2);

                // The channel-1 branch is indented one level too deep, but its braces still pair
                // with the else-if for channel 2 below.
                if (channel == 1) {

                        // Only this channel-1 branch resets error_value to 0. The channel-1 output
                        // reads only isNumber and mDecimalFormat, so error_value has no effect on
                        // what channel 1 returns.
                        if (len >= -80.0 && len <= 80.0)
                        {
                            isNumber = true;
                            error_value = 0;
                        } else {
                            // Both tests run only when len is outside the range. If len is below
                            // -80 then len < 80 holds and gives 2; if it is above 80 the first
                            // test fails and the second gives 1. For example -90 gives 2 and 95
                            // gives 1. A len for which every comparison fails, such as NaN, leaves
                            // error_value as it came in.
                            if (len < 80.0) {
                                error_value = 2;
                            } else if (len > -80.0) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }
                        mDecimalFormat = new DecimalFormat("0.00");//格式化小數，不足的補0
                    } else if (channel == 2) {
                    // On channel 2 the range test runs only when the caller passed 0; any error
                    // the caller already reported is kept and the test is skipped.
                    if (error_value == 0) {
                        if (len >= -1.16 && len <= 1.16)
                        {
                            isNumber = true;
                            error_value = 0;
                        } else {
                            if (len < 1.16) {
                                error_value = 2;
                            } else if (len > -1.16) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        // Setting isNumber here does not lead to formatting: the channel-2 output
                        // checks error_value first, and that value is nonzero on this path.
                        isNumber = true;
                    }
                        // Three decimals on channel 2, against two on channel 1 for this unit.
                        mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                    } else {
                        // A channel other than 1 or 2 leaves no formatter, so the result stays
                        // "ERROR".
                        mDecimalFormat = null;
                    }
                break;
            case INH2O:
                // Unlike OZIN2, this and every later channel-1 check leave error_value as it came
                // in when len is in range.
                len = Arith.mul(pa, VALUE_INH2O);
                if (channel == 1) {
                    // Bounds are ±138.3 here, independent of RANGE_INH2O_MIN and RANGE_INH2O_MAX.
                    if (len >= -138.3 && len <= 138.3) {
                        isNumber = true;
                    } else {
                        if (len < 138.3) {
                            error_value = 2;
                        } else if (len > -138.3) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.00");//格式化小數，不足的補0
                } else if (channel == 2) {
                    if (error_value == 0) {
                        // Same bound as getMin and getMax return for INH2O on channel 2.
                        if (len >= -2.006 && len <= 2.006) {
                            isNumber = true;
                        } else {
                            if (len < 2.006) {
                                error_value = 2;
                            } else if (len > -2.006) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case BAR:

                // For example pa = 20000 gives about 0.2000000095 bar. That is inside ±0.344, so
                // channel 1 returns "0.200".
                len = Arith.mul(pa, VALUE_BAR);

                if (channel == 1) {
                    if (len >= -0.344 && len <= 0.344) {
                        isNumber = true;
                    } else {
                        if (len < 0.344) {
                            error_value = 2;
                        } else if (len > -0.344) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else if (channel == 2) {

                    if (error_value == 0) {
                        // The channel-2 window of ±0.005 bar is small, so five decimals are used
                        // below to show it.
                        if (len >= -0.005 && len <= 0.005) {
                            isNumber = true;
                        } else {
                            if (len < 0.005) {
                                error_value = 2;
                            } else if (len > -0.005) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    // Five decimals, so the smallest nonzero step shown is 0.00001 bar.
                    mDecimalFormat = new DecimalFormat("0.00000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case FTH2O:
                // len is in feet of water, checked against ±11.53 on channel 1.
                len = Arith.mul(pa, VALUE_FTH2O);

                if (channel == 1) {
                    if (len >= -11.53 && len <= 11.53) {
                        isNumber = true;
                    } else {
                        if (len < 11.53) {
                            error_value = 2;
                        } else if (len > -11.53) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    // Three decimals on channel 1 and four on channel 2 for this unit.
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else if (channel == 2) {

                    if (error_value == 0) {
                        if (len >= -0.1671 && len <= 0.1671) {
                            isNumber = true;
                        } else {
                            if (len < 0.1671) {
                                error_value = 2;
                            } else if (len > -0.1671) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    mDecimalFormat = new DecimalFormat("0.0000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case PSI:
                // For example pa = 6895 gives about 1.00003 psi, inside ±5.0, so channel 1 returns
                // "1.000".
                len = Arith.mul(pa, VALUE_PSI);

                if (channel == 1) {
                    if (len >= -5.0 && len <= 5.0) {
                        isNumber = true;
                    } else {
                        if (len < 5.0) {
                            error_value = 2;
                        } else if (len > -5.0) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else if (channel == 2) {
                    if (error_value == 0) {
                        // A channel-2 len of 0.08 psi is above 0.072, so error_value becomes 1 and
                        // the result is "ERROR1".
                        if (len >= -0.072 && len <= 0.072) {
                            isNumber = true;
                        } else {
                            if (len < 0.072) {
                                error_value = 2;
                            } else if (len > -0.072) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    mDecimalFormat = new DecimalFormat("0.0000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case INHG:
                // The INHG factor is applied the same way, checked against ±10.18 on channel 1.
                len = Arith.mul(pa, VALUE_INHG);

                if (channel == 1) {
                    if (len >= -10.18 && len <= 10.18) {
                        isNumber = true;

                    } else {
                        if (len < 10.18) {
                            error_value = 2;
                        } else if (len > -10.18) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else if (channel == 2) {
                    if (error_value == 0) {
                        if (len >= -0.1476 && len <= 0.1476) {
                            isNumber = true;
                        } else {
                            if (len < 0.1476) {
                                error_value = 2;
                            } else if (len > -0.1476) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    mDecimalFormat = new DecimalFormat("0.0000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case MBAR:

                // For example pa = 12345 gives about 123.4500018 mbar. That is inside ±344.7, and
                // the "0.0" format cuts it to "123.4".
                len = Arith.mul(pa, VALUE_MBAR);

                if (channel == 1) {

                    if (len >= -344.7 && len <= 344.7) {
                        isNumber = true;
                    } else {
                        if (len < 344.7) {
                            error_value = 2;
                        } else if (len > -344.7) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.0");//格式化小數，不足的補0

                } else if (channel == 2) {
                    if (error_value == 0) {
                        // ±5.0 mbar matches getMin and getMax for MBAR on channel 2.
                        if (len >= -5.0 && len <= 5.0) {
                            isNumber = true;
                        } else {
                            if (len < 5.0) {
                                error_value = 2;
                            } else if (len > -5.0) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }

                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case MMHG:

                // The MMHG factor is applied, then checked against ±258.5 on channel 1.
                len = Arith.mul(pa, VALUE_MMHG);

                if (channel == 1) {
                    if (len >= -258.5 && len <= 258.5)
                    {
                        isNumber = true;

                    } else {
                        if (len < 258.5) {
                            error_value = 2;
                        } else if (len > -258.5) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    // One decimal on channel 1, as for MBAR and CMH2O.
                    mDecimalFormat = new DecimalFormat("0.0");//格式化小數，不足的補0
                } else if (channel == 2) {
                    if (error_value == 0) {
                        if (len >= -3.75 && len <= 3.75) {
                            isNumber = true;

                        } else {
                            if (len < 3.75) {
                                error_value = 2;
                            } else if (len > -3.75) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case KPA:
                // For example on channel 2, pa = 250 gives 0.25 and "0.250"; pa = 600 gives 0.6
                // and "ERROR1"; pa = -600 gives -0.6 and "ERROR2".
                len = Arith.mul(pa, VALUE_KPA);

                if (channel == 1) {

                    if (len >= -34.47 && len <= 34.47) {
                        isNumber = true;

                    } else {
                        if (len < 34.47) {
                            error_value = 2;
                        } else if (len > -34.47) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.00");//格式化小數，不足的補0
                } else if (channel == 2) {
                    if (error_value == 0) {
                        if (len >= -0.5 && len <= 0.5) {
                            isNumber = true;

                        } else {
                            if (len < 0.5) {
                                error_value = 2;
                            } else if (len > -0.5) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case KGCM2:
                // KGCM2 uses the same windows as BAR on channel 2 (±0.005) and a close one on
                // channel 1 (±0.351 against ±0.344).
                len = Arith.mul(pa, VALUE_KGCM2);

                if (channel == 1) {

                    if (len >= -0.351 && len <= 0.351) {
                        isNumber = true;

                    } else {
                        if (len < 0.351) {
                            error_value = 2;
                        } else if (len > -0.351) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else if (channel == 2) {
                    if (error_value == 0) {
                        if (len >= -0.005 && len <= 0.005) {
                            isNumber = true;

                        } else {
                            if (len < 0.005) {
                                error_value = 2;
                            } else if (len > -0.005) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    // Five decimals, like BAR, because of the ±0.005 window.
                    mDecimalFormat = new DecimalFormat("0.00000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                break;
            case CMH2O:

                // CMH2O has the widest channel-1 window here, ±351.5, shown with one decimal.
                len = Arith.mul(pa, VALUE_CMH2O);

                if (channel == 1) {

                    if (len >= -351.5 && len <= 351.5) {
                        isNumber = true;

                    } else {
                        if (len < 351.5) {
                            error_value = 2;
                        } else if (len > -351.5) {
                            error_value = 1;
                        }
                        isNumber = false;
                    }
                    mDecimalFormat = new DecimalFormat("0.0");//格式化小數，不足的補0
                } else if (channel == 2) {
                    if (error_value == 0) {
                        if (len >= -5.1 && len <= 5.1) {
                            isNumber = true;

                        } else {
                            if (len < 5.1) {
                                error_value = 2;
                            } else if (len > -5.1) {
                                error_value = 1;
                            }
                            isNumber = false;
                        }

                    } else {
                        isNumber = true;
                    }
                    mDecimalFormat = new DecimalFormat("0.000");//格式化小數，不足的補0
                } else {
                    mDecimalFormat = null;
                }
                // An unmatched unit skips every case, leaving len 0, isNumber true and
                // mDecimalFormat null.
                break;
        }


        // Returned as is for any channel other than 1 or 2, and on channel 1 whenever the value is
        // out of range or no formatter exists.
        String values = "ERROR";
        // Channel 1 reports every failure as the single string "ERROR" and never reports ERROR1 or
        // ERROR2.
        if (channel == 1) {

            //外部高低壓
            if (mDecimalFormat != null && (isNumber)) {
                // DOWN cuts toward zero instead of rounding, so 1.239 gives "1.23" and -1.239
                // gives "-1.23".
                mDecimalFormat.setRoundingMode(RoundingMode.DOWN);//选择舍去模式
                // A point in every locale, so that Float.parseFloat here and in the trend reads it.
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                // The number of digits comes from the pattern chosen in the unit's case; for
                // example "0.00" always gives two decimals, so 5 prints as "5.00".
                values = mDecimalFormat.format(len);//返回的是String类型
                // A small negative len such as -0.004 is cut to "-0.00". The == test is true for
                // both -0.0f and 0.0f, so any result that reads as zero is formatted again from
                // 0.0, giving "0.00" with no minus sign.
                if (Float.parseFloat(values) == -0.0f) {
                    values = mDecimalFormat.format(0.0);
                }
            }
        } else if (channel == 2) {
            //Pa

            if (error_value == 0) {
                // An unmatched unit leaves mDecimalFormat null and gives "UNKNOWN ERROR".
                if (isNumber && mDecimalFormat != null) {
                    // Same truncation as channel 1; the channel-2 patterns keep more decimals, so
                    // less is cut off.
                    mDecimalFormat.setRoundingMode(RoundingMode.DOWN);//选择舍去模式
                    mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                    values = mDecimalFormat.format(len);//返回的是String类型
                    // The same zero check as channel 1, so channel 2 never shows a signed zero
                    // either.
                    if (Float.parseFloat(values) == -0.0f) {
                        values = mDecimalFormat.format(0.0);
                    }
                } else {
                    // Reached when the range test here failed and set error_value, or when the
                    // unit was unmatched and error_value stayed 0.
                    if (error_value == 1) {
                        values = "ERROR1";
                    } else if (error_value == 2) {
                        values = "ERROR2";
                    } else {
                        values = "UNKNOWN ERROR";
                    }
                }

            } else {

                // The caller's nonzero error_value is reported here without reading len, because
                // the range test was skipped for it.
                if (error_value == 1) {

                    values = "ERROR1";
                } else if (error_value == 2) {

                    values = "ERROR2";
                } else {

                    // Any other nonzero value, for example 3 or -1, gives "UNKNOWN ERROR".
                    values = "UNKNOWN ERROR";

                }
            }


        }





        // The result is either a number text with a point separator or one of "ERROR", "ERROR1",
        // "ERROR2" or "UNKNOWN ERROR"; callers that parse it must check for these strings first.
        return values;
    }


}
