// Stand-in for the kevalpatel2106 ruler-picker library, which no registry serves: told the value
// while the ruler is dragged and once it is picked.
package com.kevalpatel2106.rulerpicker;

public interface RulerValuePickerListener {

    void onValueChange(int selectedValue);

    void onIntermediateValueChange(int selectedValue);
}
