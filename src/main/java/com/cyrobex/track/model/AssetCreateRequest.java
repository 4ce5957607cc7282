/*
 * Collects an asset's fields through one setter each, so any field not set stays null, and an
 * unset mileage stays 0. Setting the type neither creates nor clears either specification: the two
 * are independent fields, and both or neither can be set at once. type has a setter but no getter,
 * so code outside this class cannot read it back.
 */
package com.cyrobex.track.model;

/**
 * Body of asset/create, and the edit state of the asset dialog. A vehicle carries
 * specification, any other asset assetSpecification.
 */
public class AssetCreateRequest {
    private String id;
    private String name;
    private String number;
    private String assetGroupId;
    private AssetType type;
    private VehicleSpecification specification;
    private AssetSpecification assetSpecification;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAssetGroupId() {
        return assetGroupId;
    }

    public void setAssetGroupId(String assetGroupId) {
        this.assetGroupId = assetGroupId;
    }

    /**
     * Replaces the type only; the specification fields are left as they were.
     */
    public void setType(AssetType type) {
        this.type = type;
    }

    public VehicleSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(VehicleSpecification specification) {
        this.specification = specification;
    }

    public AssetSpecification getAssetSpecification() {
        return assetSpecification;
    }

    public void setAssetSpecification(AssetSpecification assetSpecification) {
        this.assetSpecification = assetSpecification;
    }

    public enum AssetType {
        VEHICLE, ASSET
    }

    /**
     * A non-static inner class, so an instance is made through an enclosing request, as
     * request.new VehicleSpecification(), and keeps a reference to that request.
     */
    public class VehicleSpecification {
        private String type;
        /**
         * Year kept as text; no range or format is checked.
         */
        private String year;
        private String color;
        private String model;
        private String manufacture;
        private String fuelType;
        /**
         * A primitive float, so an unset mileage reads as 0.0 and cannot be told from a real zero.
         */
        private float mileage;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getManufacture() {
            return manufacture;
        }

        public void setManufacture(String manufacture) {
            this.manufacture = manufacture;
        }

        public String getFuelType() {
            return fuelType;
        }

        public void setFuelType(String fuelType) {
            this.fuelType = fuelType;
        }

        public float getMileage() {
            return mileage;
        }

        /**
         * Stores the value as given; negative or NaN values are not rejected.
         */
        public void setMileage(float mileage) {
            this.mileage = mileage;
        }
    }

    /**
     * Also non-static: made as request.new AssetSpecification(), holding a reference to its
     * request.
     */
    public class AssetSpecification {
        /**
         * Carries only type and color, with none of the vehicle fields.
         */
        private String type;
        private String color;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
