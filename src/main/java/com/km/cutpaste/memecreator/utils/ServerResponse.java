package com.km.cutpaste.memecreator.utils;

import java.util.List;

/**
 * The meme template list as the template server sends it (read by TemplateLoader with Gson): the
 * base URL the templates' image paths are relative to, and the templates.
 */
public class ServerResponse {

    private String baseUrl;
    private List<Template> templates;

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<Template> getTemplates() {
        return templates;
    }
}
