package by.telvolin.business.tracker.eventbus

/**
 * Event для  предложения старта трека. Сообщает что предложение не принято
 */
class OfferNotAcceptedEvent()
