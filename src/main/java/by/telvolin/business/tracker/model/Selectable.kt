/*
 * Pairs a value with a mutable flag marking whether it is selected.
 */
package by.telvolin.business.tracker.model

data class Selectable<T>(val data: T, var isSelected: Boolean)
