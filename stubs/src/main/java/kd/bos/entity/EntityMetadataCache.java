/*
 * Stand-in for the host platform's class of this name. Entity types are read from the classpath
 * file metadata/<entity>.json (its format is in stubs/README.md) and kept once read. Every entity
 * and entry gets the primary key "id"; a tree entry also gets "pid".
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;

public class EntityMetadataCache {
    private static final Map<String, Optional<MainEntityType>> TYPES = new ConcurrentHashMap<>();

    /**
     * Returns null for an entity that has no metadata file.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, EntityMetadataCache::load).orElse(null);
    }

    private static Optional<MainEntityType> load(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
                .getResourceAsStream("metadata/" + entityName + ".json")) {
            if (in == null) {
                return Optional.empty();
            }
            JsonNode node = new ObjectMapper().readTree(in);
            MainEntityType mainType = new MainEntityType(entityName);
            mainType.define(new LocaleString(node.path("name").asText(entityName)), null);
            mainType.defineApp(node.path("appId").asText(null), node.path("inhRelation").asText(null));
            addFields(mainType, node, false);
            addEntries(mainType, node.path("entries"), false);
            addEntries(mainType, node.path("treeEntries"), true);
            return Optional.of(mainType);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addEntries(MainEntityType mainType, JsonNode entries, boolean tree) {
        for (JsonNode entryNode : entries) {
            String key = entryNode.path("key").asText();
            EntryType entryType = tree ? new TreeEntryType(key) : new EntryType(key);
            LocaleString displayName = displayName(entryNode);
            entryType.define(displayName, mainType);
            addFields(entryType, entryNode, tree);
            mainType.addEntry(entryType);
            mainType.addProperty(new DynamicProperty().define(key, "entry", displayName, false, false, mainType, entryType));
        }
    }

    private static void addFields(DynamicObjectType type, JsonNode node, boolean tree) {
        type.addProperty(new FieldProp().define("id", "long", null, false, false, type, null));
        if (tree) {
            type.addProperty(new FieldProp().define("pid", "long", null, false, false, type, null));
        }
        for (JsonNode field : node.path("fields")) {
            String key = field.path("key").asText();
            String kind = field.path("type").asText("text");
            String baseEntity = field.path("baseEntity").asText(null);
            DynamicObjectType rowType = null;
            if ("mulbasedata".equals(kind)) {
                rowType = new DynamicObjectType(key);
                rowType.define(null, type);
                rowType.addProperty(new FieldProp().define("id", "long", null, false, false, rowType, null));
                rowType.addProperty(new BasedataProp(baseEntity).define("fbasedataid", "basedata", null, false, false, rowType, null));
            }
            type.addProperty(newProperty(kind, baseEntity).define(key, kind, displayName(field),
                    field.path("mustInput").asBoolean(false), field.path("importable").asBoolean(true), type, rowType));
        }
    }

    private static FieldProp newProperty(String kind, String baseEntity) {
        switch (kind) {
            case "largetext":
                return new LargeTextProp();
            case "basedata":
                return new BasedataProp(baseEntity);
            case "mulbasedata":
                return new MulBasedataProp();
            case "attachment":
                return new AttachmentProp();
            default:
                return new FieldProp();
        }
    }

    private static LocaleString displayName(JsonNode node) {
        return node.hasNonNull("name") ? new LocaleString(node.get("name").asText()) : null;
    }
}
