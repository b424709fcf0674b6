// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// the x axis and the formatter of its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.DefaultXAxisValueFormatter;
import com.github.mikephil.charting.utils.XAxisValueFormatter;

public class XAxis extends AxisBase {

    private XAxisValueFormatter valueFormatter = new DefaultXAxisValueFormatter();

    public void setValueFormatter(XAxisValueFormatter formatter) {
        this.valueFormatter = formatter != null ? formatter : new DefaultXAxisValueFormatter();
    }

    public XAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
