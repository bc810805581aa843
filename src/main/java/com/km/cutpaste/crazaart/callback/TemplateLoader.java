package com.km.cutpaste.crazaart.callback;

import com.km.cutpaste.crazaart.jsonutil.Template;

/**
 * Interface for loading a template
 */
public interface TemplateLoader {

    /**
     * Called with the template that should be loaded.
     */
    void load(Template template);
}
