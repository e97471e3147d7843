/*
 * Fastjson type token for Map<String, Object>, which keeps the generic type when parsing; it also
 * holds a DiagEventDatabase reference.
 */
package com.draronex.appcore.backup.diagnosis.event;

import com.alibaba.fastjson.TypeReference;

import java.util.Map;

class DiagEventMapTypeReference extends TypeReference<Map<String, Object>> {
    final DiagEventDatabase owner;

    public DiagEventMapTypeReference(DiagEventDatabase db) {
        owner = db;
    }
}
