package ru.mellaren.egais.common;

/**
 * Marks the EGAIS document DTOs.
 */
public interface EgaisDto {
}
