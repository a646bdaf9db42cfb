/*
 * Builds a URI string by joining host and path exactly as given, then adds each parameter as a
 * query parameter. A null or empty collection adds none, and repeated names become repeated
 * parameters.
 */
package ru.mellaren.egais.utm.adapter.converter;

import java.util.Collection;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.util.UriComponentsBuilder;

import ru.mellaren.egais.utm.adapter.common.dto.utm.ParamDto;

@Component
public class UriConverter {

    public String convert(Collection<ParamDto> paramDtos,
                          String host,
                          String url) {
        // No separator is inserted, so any slash between host and path must already be in one of
        // them.
        final UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(host + url);

        if (!CollectionUtils.isEmpty(paramDtos)) {
            paramDtos.forEach(paramDto -> builder.queryParam(paramDto.getName(), paramDto.getValue()));
        }

        return builder.toUriString();
    }

}
