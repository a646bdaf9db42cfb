/*
 * Checks that reply DTOs survive JSON in both directions: a document list is parsed into typed
 * enums and a long id, and an error-only reply serializes without null fields and parses back
 * equal.
 */
package ru.mellaren.egais.utm.adapter.common.dto.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import ru.mellaren.egais.common.dto.outbox.OutboxDto;
import ru.mellaren.egais.common.dto.outbox.OutboxItemDto;
import ru.mellaren.egais.common.enums.DocumentType;
import ru.mellaren.egais.common.enums.DocumentVersion;
import ru.mellaren.egais.utm.adapter.common.enums.ServerErrorCode;

/**
 * The README's example: a server's replies read from JSON through the Lombok builders and written back.
 */
class ApiDtoJsonTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void repliesRoundTripThroughJson() throws Exception {
        String json = "{\"outbox\":{\"docVersion\":\"V1_0\",\"items\":[{\"docVersion\":\"V1_0\","
                + "\"replyId\":\"8f2c\",\"documentType\":\"WAY_BILL\",\"documentVersion\":\"V4_0\",\"id\":12}]}}";

        DocumentListResponseDto list = mapper.readValue(json, DocumentListResponseDto.class);

        OutboxItemDto item = list.getOutbox().getItems().get(0);
        assertThat(item.getDocumentType()).isEqualTo(DocumentType.WAY_BILL);
        assertThat(item.getDocumentVersion()).isEqualTo(DocumentVersion.V4_0);
        assertThat(item.getId()).isEqualTo(12L);
        assertThat(list.getError()).isNull();
        // Compared as trees, so field order in the output does not matter; equality also shows
        // that the absent error field is not written back as null.
        assertThat(mapper.readTree(mapper.writeValueAsString(list))).isEqualTo(mapper.readTree(json));

        DocumentResponseDto<OutboxDto> error = new DocumentResponseDto<>(
                ErrorDto.builder().code(ServerErrorCode.DOCUMENT_NOT_FOUND).message("No document 12").build());
        String errorJson = mapper.writeValueAsString(error);
        assertThat(errorJson).isEqualTo("{\"error\":{\"code\":\"DOCUMENT_NOT_FOUND\",\"message\":\"No document 12\"}}");
        // The TypeReference keeps the OutboxDto type argument, which a plain class literal would
        // lose; the check relies on DocumentResponseDto's equals.
        assertThat(mapper.readValue(errorJson, new TypeReference<DocumentResponseDto<OutboxDto>>() { })).isEqualTo(error);
    }
}
