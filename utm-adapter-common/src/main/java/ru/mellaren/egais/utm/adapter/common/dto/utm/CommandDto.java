/*
 * Immutable JSON command pairing a UUID with a UtmRequestDto, both required. The Lombok
 * constructor, used by the builder and by Jackson through @Jacksonized, throws
 * NullPointerException when either is null.
 */
package ru.mellaren.egais.utm.adapter.common.dto.utm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;
import lombok.extern.jackson.Jacksonized;

@Builder(toBuilder = true)
@Jacksonized
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class CommandDto {

    @NonNull
    private final UUID uuid;

    @NonNull
    private final UtmRequestDto utmRequest;

}
