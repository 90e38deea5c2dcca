package by.telvolin.business.tracker.eventbus

/**
 * Event для неавторизованного доступа
 */
class UnauthorizedEvent()
