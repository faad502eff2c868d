/*
 * Page holding its own theme value, which is set directly or taken as a clone of the session's
 * theme whenever session info is supplied.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ThemeValue;
import com.fenvovex.util.SessionInfo;

import lombok.SneakyThrows;

import org.ofbiz.entity.GenericEntityException;

/**
 * Themes.
 *
 */
public class ThemePage extends Page {

    private ThemeValue theme = null;

    public void setTheme(ThemeValue theme) {
        this.theme = theme;
    }

    public ThemeValue getTheme() {
        return this.theme;
    }

    @Override
    @SneakyThrows
    public void setSessionInfo(SessionInfo sessionInfo) {
        super.setSessionInfo(sessionInfo);

        try
        {
            this.theme = (ThemeValue) sessionInfo.getTheme().clone();
        } catch (GenericEntityException ex)
        {
            ex.printStackTrace();
        }
    }
}
