/*
 * Reads values written in MVStore's object encoding and resolves serialized objects through the
 * class loader of a given class. read takes one tag byte, maps it to a type id, and hands the
 * buffer and the tag to the handler for that id. The last handler used is kept in cachedType, so a
 * run of values of the same type skips the lookup. createTypeById builds the handlers; for
 * serialized objects it returns an inner type that reads the length and payload itself and
 * deserializes them against objectClass's loader.
 */
package org.h2.mvstore.type;

import com.quaneria.base.util.SerializationUtil;

import java.nio.ByteBuffer;

import org.h2.mvstore.DataUtils;
import org.h2.util.Utils;

/**
 * An object data type that reads serialized objects with the class loader of
 * the given class.
 */
public class a extends ObjectDataType {
    private final Class<?> objectClass;
    /**
     * Starts as the handler for id 0, so read can compare typeId without a null check; it is set
     * before the constructor body runs, which works because id 0 does not touch objectClass.
     */
    private AutoDetectDataType<Object> cachedType
            = createTypeById(0);

    /**
     * A null objectClass makes serialized values fall back to the inherited deserialization.
     */
    public a(Class<?> objectClass) {
        this.objectClass = objectClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object read(ByteBuffer buff) {
        int typeId;
        int tag = buff.get();
        // Tags up to TYPE_SERIALIZED_OBJECT are used as type ids as they stand; in every case the
        // raw tag is still passed on to the handler below.
        if (tag <= TYPE_SERIALIZED_OBJECT) {
            typeId = tag;
        } else {
            // tags above 19 map onto the type id of the value they encode
            switch (tag) {
                case TAG_BOOLEAN_TRUE:
                    typeId = TYPE_BOOLEAN;
                    break;
                case TAG_INTEGER_NEGATIVE:
                case TAG_INTEGER_FIXED:
                    typeId = TYPE_INT;
                    break;
                case TAG_LONG_NEGATIVE:
                case TAG_LONG_FIXED:
                    typeId = TYPE_LONG;
                    break;
                case TAG_BIG_INTEGER_0:
                case TAG_BIG_INTEGER_1:
                case TAG_BIG_INTEGER_SMALL:
                    typeId = TYPE_BIG_INTEGER;
                    break;
                case TAG_FLOAT_0:
                case TAG_FLOAT_1:
                case TAG_FLOAT_FIXED:
                    typeId = TYPE_FLOAT;
                    break;
                case TAG_DOUBLE_0:
                case TAG_DOUBLE_1:
                case TAG_DOUBLE_FIXED:
                    typeId = TYPE_DOUBLE;
                    break;
                case TAG_BIG_DECIMAL_0:
                case TAG_BIG_DECIMAL_1:
                case TAG_BIG_DECIMAL_SMALL:
                case TAG_BIG_DECIMAL_SMALL_SCALED:
                    typeId = TYPE_BIG_DECIMAL;
                    break;
                default:
                    // Each range tag covers a whole block for one type: any tag from
                    // TAG_STRING_0_15 to TAG_STRING_0_15 + 15, sixteen values, resolves to
                    // TYPE_STRING, while the long block spans only eight.
                    if (tag >= TAG_INTEGER_0_15 && tag <= TAG_INTEGER_0_15 + 15) {
                        typeId = TYPE_INT;
                    } else if (tag >= TAG_STRING_0_15 &&
                            tag <= TAG_STRING_0_15 + 15) {
                        typeId = TYPE_STRING;
                    } else if (tag >= TAG_LONG_0_7 &&
                            tag <= TAG_LONG_0_7 + 7) {
                        typeId = TYPE_LONG;
                    } else if (tag >= TAG_BYTE_ARRAY_0_15 &&
                            tag <= TAG_BYTE_ARRAY_0_15 + 15) {
                        typeId = TYPE_ARRAY;
                    } else {
                        // Any other tag ends the read with a file-corrupt error before the cache
                        // is touched.
                        throw DataUtils.newMVStoreException(DataUtils.ERROR_FILE_CORRUPT, "Unknown tag {0}", tag);
                    }
            }
        }
        // Reads the field once into a local; when the type changes, the new handler replaces the
        // cache, so values of alternating types go through createTypeById on every switch.
        AutoDetectDataType<Object> cached = cachedType;
        if (typeId != cached.typeId) {
            cachedType = cached = getTypeById(typeId);
        }
        return cached.read(buff, tag);
    }

    private AutoDetectDataType<Object> getTypeById(int typeId) {
        if (typeId == cachedType.typeId) {
            return cachedType;
        }
        return createTypeById(typeId);
    }

    /**
     * Ids 15 to 18, negative ids and ids above 19 have no case and raise an internal error; ids 14
     * and 19 yield a fresh handler on each call, and the handler for 19 is bound to this instance
     * so it can see objectClass.
     */
    private AutoDetectDataType createTypeById(int typeId) {
        switch (typeId) {
            case 0:
                return NullType.INSTANCE;
            case 1:
                return BooleanType.INSTANCE;
            case 2:
                return ByteType.INSTANCE;
            case 3:
                return ShortType.INSTANCE;
            case 4:
                return IntegerType.INSTANCE;
            case 5:
                return LongType.INSTANCE;
            case 6:
                return BigIntegerType.INSTANCE;
            case 7:
                return FloatType.INSTANCE;
            case 8:
                return DoubleType.INSTANCE;
            case 9:
                return BigDecimalType.INSTANCE;
            case 10:
                return CharacterType.INSTANCE;
            case 11:
                return StringType.INSTANCE;
            case 12:
                return UUIDType.INSTANCE;
            case 13:
                return DateType.INSTANCE;
            case 19:
                return new ClassLoaderSerializedObjectType(this);
            case 14:
                return new ObjectArrayType();
            default:
                throw DataUtils.newMVStoreException(DataUtils.ERROR_INTERNAL, "Unsupported type {0}", typeId);
        }
    }

    /**
     * Deserializes with the class loader of the object class when one is set,
     * returning null if that fails.
     */
    class ClassLoaderSerializedObjectType extends SerializedObjectType {

        ClassLoaderSerializedObjectType(ObjectDataType base) {
            super(base);
        }

        @Override
        public Object read(ByteBuffer buff, int tag) {
            if (objectClass != null) {
                // Reads the varint byte length first, then exactly that many payload bytes.
                int len = DataUtils.readVarInt(buff);
                byte[] buffer = Utils.newBytes(len);
                buff.get(buffer);
                try {
                    return SerializationUtil.getDeserialized(objectClass.getClassLoader(), buffer);
                } catch (Exception e) {
                    // Any exception from deserialization yields null; because the payload bytes
                    // were already consumed, the next read still starts at the following value.
                    return null;
                }
            }
            return super.read(buff, tag);
        }

    }
}
