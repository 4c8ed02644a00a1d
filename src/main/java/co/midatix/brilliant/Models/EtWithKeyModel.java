/*
 * Pairs an EditText with two integer values; no behavior.
 */
package co.midatix.brilliant.Models;

import android.widget.EditText;

public class EtWithKeyModel {
    public EditText et;
    public int num;
    public int contNum;
}
