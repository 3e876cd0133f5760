/*
 * Serializable holder pairing a numeric id with a message string, both public fields.
 */
package tw.com.quametia.atm500pameter.model;

import java.io.Serializable;

public class DbLog implements Serializable {
    private static final long serialVersionUID = -2737065103251426619L;

    public Number _id;

    public String message;
}
