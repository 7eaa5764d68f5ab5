package edu.melvatix.dasu.drools;

/**
 * The type a measurement result is handed on as, a fact.
 */
public interface FactTemplate {
}
