package by.telvolin.business.tracker.navigation

import by.telvolin.business.tracker.R

/**
 * Each constant carries a navigation graph destination id, and several constants share one id,
 * such as the four that lead to navigation_tab.
 */
enum class Destination(val id: Int) {

    /** Переход с экрана загрузки в табы */
    INITIAL_TO_TABS(R.id.navigation_tab),

    /** Переход с экрана загрузки на логин */
    INITIAL_TO_LOGIN(R.id.navigation_login),

    /** Переход с логина на авторизацию по телефону */
    LOGIN_TO_PHONE(R.id.navigation_login_phone),

    /** Переход с логина в табы */
    LOGIN_TO_TABS(R.id.navigation_tab),

    /** Переход с логина в профиль */
    LOGIN_TO_PROFILE(R.id.navigation_profile),

    /** Переход из табов в профиль */
    TABS_TO_PROFILE(R.id.navigation_profile),

    /** Переход из табов на разрешения */
    TABS_TO_PERMISSIONS(R.id.navigation_permissions),

    /** Переход с разрешений на табы */
    PERMISSIONS_TO_TABS(R.id.navigation_tab),

    /** Переход из профиля в табы */
    PROFILE_TO_TABS(R.id.navigation_tab),

    /** Переход из списка чатов в чат */
    CHATS_TO_CHAT(R.id.navigation_chat),

    /** Переход из карты на историю */
    MAP_TO_HISTORY(R.id.navigation_history),

    /** Переход из истории на карту */
    HISTORY_TO_MAP(R.id.navigation_history_map),

    /** Переход из меню в настройки */
    MENU_TO_SETTINGS(R.id.navigation_settings),

    /** Переход из меню в информацию */
    MENU_TO_INFO(R.id.navigation_info),

    /** Переход из любой точки на экран загрузки */
    ANY_TO_INITIAL(R.id.navigation_initial),

    /** Переход из меню в поддержку */
    MENU_TO_SUPPORT(R.id.navigation_support),

    /** Переход из меню в профиль */
    MENU_TO_PROFILE(R.id.navigation_profile);

    companion object {
        /**
         * Returns the first constant in declaration order whose id matches, so for a shared id
         * like navigation_profile this is LOGIN_TO_PROFILE, never TABS_TO_PROFILE or
         * MENU_TO_PROFILE. Returns null when no constant has the id.
         */
        fun valueOf(value: Int): Destination? {
            for (destination in values()) {
                if (destination.id == value) {
                    return destination
                }
            }
            return null
        }
    }
}
