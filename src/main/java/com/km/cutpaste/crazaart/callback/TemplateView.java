/*
 * Callback contract for showing a given Template and clearing the display.
 */
package com.km.cutpaste.crazaart.callback;

import com.km.cutpaste.crazaart.jsonutil.Template;

public interface TemplateView {
    void display(Template template);
    void clear();
}
