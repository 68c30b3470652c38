/**
 * Holds one fee-table row as built by SmsEntry.create; each field is set once in the constructor
 * and only read back through getters.
 */
final class SmsOrderResult {
    private String code;
    private String number;
    private String description;
    private int count;
    private int price;
    private String freeCode;
    private String freeText;

    /**
     * freeCode and freeText are null when the table leaves them empty, while the other strings
     * from SmsEntry.create are never null.
     */
    SmsOrderResult(final String code, final String number, final String description, final int count, final int price, final String freeCode, final String freeText) {
        this.code = code;
        this.number = number;
        this.description = description;
        this.count = count;
        this.price = price;
        this.freeCode = freeCode;
        this.freeText = freeText;
    }

    final String getCode() {
        return this.code;
    }

    final String getNumber() {
        return this.number;
    }

    final String getDescription() {
        return this.description;
    }

    final int getCount() {
        return this.count;
    }

    final int getPrice() {
        return this.price;
    }

    final String getFreeCode() {
        return this.freeCode;
    }

    final String getFreeText() {
        return this.freeText;
    }
}
