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
     * Starts as the null type so the first read always has a non-null cache to compare against.
     */
    private AutoDetectDataType<Object> cachedType
            = createTypeById(0);

    /**
     * A null class makes serialized objects fall back to the default deserialization of the parent
     * type.
     */
    public a(Class<?> objectClass) {
        this.objectClass = objectClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object read(ByteBuffer buff) {
        int typeId;
        // The tag is a signed byte, so values from 128 upward arrive negative, land in the first
        // branch and fail in createTypeById as an unsupported type.
        int tag = buff.get();
        if (tag <= 19) {
            typeId = tag;
        } else {
            // tags above 19 map onto the type id of the value they encode
            switch (tag) {
                case 32:
                    typeId = 1;
                    break;
                case 33:
                case 34:
                    typeId = 4;
                    break;
                case 35:
                case 36:
                    typeId = 5;
                    break;
                case 37:
                case 38:
                case 39:
                    typeId = 6;
                    break;
                case 40:
                case 41:
                case 42:
                    typeId = 7;
                    break;
                case 43:
                case 44:
                case 45:
                    typeId = 8;
                    break;
                case 46:
                case 47:
                case 48:
                case 49: {
                    typeId = 9;
                    break;
                }
                // The range checks come after the explicit cases, so each tag maps to one type
                // only; any other tag marks the file as corrupt.
                default:
                    if (tag >= 64 && tag <= 64 + 15) {
                        typeId = 4;
                    } else if (tag >= 88 &&
                            tag <= 88 + 15) {
                        typeId = 11;
                    } else if (tag >= 80 &&
                            tag <= 80 + 7) {
                        typeId = 5;
                    } else if (tag >= 104 &&
                            tag <= 104 + 15) {
                        typeId = 14;
                    } else {
                        throw DataUtils.newMVStoreException(DataUtils.ERROR_FILE_CORRUPT, "Unknown tag {0}", tag);
                    }
            }
        }
        // Only one decoder is cached, so alternating value types create a new decoder on each
        // read.
        AutoDetectDataType<Object> cached = cachedType;
        if (typeId != cached.typeId) {
            cachedType = cached = getTypeById(typeId);
        }
        // The original tag is passed on because it can carry the value itself or its length, not
        // only the type.
        return cached.read(buff, tag);
    }

    /**
     * Never returns null: an unknown id throws inside createTypeById.
     */
    private AutoDetectDataType<Object> getTypeById(int typeId) {
        if (typeId == cachedType.typeId) {
            return cachedType;
        }
        return createTypeById(typeId);
    }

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
            // Serialized objects get a fresh decoder bound to this instance, so it can see
            // objectClass.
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
            // The length prefix and bytes are consumed before deserializing, so the buffer
            // position stays correct even when deserializing fails.
            if (objectClass != null) {
                int len = DataUtils.readVarInt(buff);
                byte[] buffer = Utils.newBytes(len);
                buff.get(buffer);
                try {
                    return SerializationUtil.getDeserialized(objectClass.getClassLoader(), buffer);
                } catch (Exception e) {
                    // A failed deserialization yields null, not an exception, so the caller cannot
                    // tell a broken entry from a stored null.
                    return null;
                }
            }
            return super.read(buff, tag);
        }

    }
}
