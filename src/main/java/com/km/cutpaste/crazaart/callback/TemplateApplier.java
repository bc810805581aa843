/*
 * Callback contract that receives a Template object to apply it.
 */
package com.km.cutpaste.crazaart.callback;

import com.km.cutpaste.crazaart.jsonutil.Template;

public interface TemplateApplier {
    void apply(Template template);
}
