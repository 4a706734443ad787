/*
 * Mirrors a nested area tree as beans: each level holds an area code, a name and a list of child
 * areas one level down. Five fixed levels come first, this class and ChildAreaListBean1 through
 * ChildAreaListBean4. Below them ChildAreaListBean refers to itself, so any further depth is
 * allowed. The example in the field comments shows one branch from a top-level area down to an
 * entry with an empty child list. Every level is a static nested class implementing Serializable,
 * so the whole tree serializes together.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;
import java.util.List;

/**
 * 区域列表
 *
 */
public class AreaListModel implements Serializable {
    /**
     * areaCode : 110000
     * areaName : 北京市
     * childAreaList : [{"areaCode":"110100","areaName":"市辖区","childAreaList":[{"areaCode":"110101","areaName":"东城区","childAreaList":[{"areaCode":"110101006","areaName":"安定门街道","childAreaList":[{"areaCode":"1101010011","areaName":"交道口街道","childAreaList":[]}]}]}]}]
     */

    private String areaCode;
    private String areaName;
    /**
     * Holds the second level. It is null until set, and an empty list means no children, so
     * callers must check for both before iterating.
     */
    private List<ChildAreaListBean1> childAreaList;

    /**
     * Kept as a string, so the code text is returned exactly as set and never parsed as a number.
     */
    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    /**
     * Returns the stored list itself, so adding or removing children through it changes this
     * model.
     */
    public List<ChildAreaListBean1> getChildAreaList() {
        return childAreaList;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setChildAreaList(List<ChildAreaListBean1> childAreaList) {
        this.childAreaList = childAreaList;
    }

    /**
     * Static, so it needs no outer instance and can be built and serialized alone. Its fields
     * match the outer level; only the child type differs.
     */
    public static class ChildAreaListBean1 implements Serializable {
        /**
         * areaCode : 110100
         * areaName : 市辖区
         * childAreaList : [{"areaCode":"110101","areaName":"东城区","childAreaList":[{"areaCode":"110101006","areaName":"安定门街道","childAreaList":[{"areaCode":"1101010011","areaName":"交道口街道","childAreaList":[]}]}]}]
         */

        private String areaCode;
        private String areaName;
        /**
         * Children here are ChildAreaListBean2, one level down.
         */
        private List<ChildAreaListBean2> childAreaList;

        public String getAreaCode() {
            return areaCode;
        }

        public String getAreaName() {
            return areaName;
        }

        public List<ChildAreaListBean2> getChildAreaList() {
            return childAreaList;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public void setChildAreaList(List<ChildAreaListBean2> childAreaList) {
            this.childAreaList = childAreaList;
        }

        /**
         * Third level, with the same three fields; its children are ChildAreaListBean3.
         */
        public static class ChildAreaListBean2 implements Serializable {
            /**
             * areaCode : 110101
             * areaName : 东城区
             * childAreaList : [{"areaCode":"110101006","areaName":"安定门街道","childAreaList":[{"areaCode":"1101010011","areaName":"交道口街道","childAreaList":[]}]}]
             */

            private String areaCode;
            private String areaName;
            /**
             * List of fourth-level entries; null until set.
             */
            private List<ChildAreaListBean3> childAreaList;

            public String getAreaCode() {
                return areaCode;
            }

            public String getAreaName() {
                return areaName;
            }

            public List<ChildAreaListBean3> getChildAreaList() {
                return childAreaList;
            }

            public void setAreaCode(String areaCode) {
                this.areaCode = areaCode;
            }

            public void setAreaName(String areaName) {
                this.areaName = areaName;
            }

            public void setChildAreaList(List<ChildAreaListBean3> childAreaList) {
                this.childAreaList = childAreaList;
            }

            /**
             * Fourth level; its children are the fifth-level ChildAreaListBean4.
             */
            public static class ChildAreaListBean3 implements Serializable {
                /**
                 * areaCode : 110101006
                 * areaName : 安定门街道
                 * childAreaList : [{"areaCode":"1101010011","areaName":"交道口街道","childAreaList":[]}]
                 */

                private String areaCode;
                private String areaName;
                private List<ChildAreaListBean4> childAreaList;

                public String getAreaCode() {
                    return areaCode;
                }

                public String getAreaName() {
                    return areaName;
                }

                public List<ChildAreaListBean4> getChildAreaList() {
                    return childAreaList;
                }

                public void setAreaCode(String areaCode) {
                    this.areaCode = areaCode;
                }

                public void setAreaName(String areaName) {
                    this.areaName = areaName;
                }

                public void setChildAreaList(List<ChildAreaListBean4> childAreaList) {
                    this.childAreaList = childAreaList;
                }

                /**
                 * Fifth and last fixed level. In the example its childAreaList is empty, which is
                 * where the shown branch ends.
                 */
                public static class ChildAreaListBean4 implements Serializable {
                    /**
                     * areaCode : 1101010011
                     * areaName : 交道口街道
                     * childAreaList : []
                     */

                    private String areaCode;
                    private String areaName;
                    /**
                     * Points at the self-referencing ChildAreaListBean, so depth beyond five
                     * levels is carried without new classes.
                     */
                    private List<ChildAreaListBean> childAreaList;

                    public String getAreaCode() {
                        return areaCode;
                    }

                    public String getAreaName() {
                        return areaName;
                    }

                    public List<ChildAreaListBean> getChildAreaList() {
                        return childAreaList;
                    }

                    public void setAreaCode(String areaCode) {
                        this.areaCode = areaCode;
                    }

                    public void setAreaName(String areaName) {
                        this.areaName = areaName;
                    }

                    public void setChildAreaList(List<ChildAreaListBean> childAreaList) {
                        this.childAreaList = childAreaList;
                    }

                    /**
                     * Each node holds a list of its own type, so one class covers every level
                     * below the fifth; a null or empty list ends a branch.
                     */
                    public static class ChildAreaListBean implements Serializable {
                        private String areaCode;
                        private String areaName;
                        /**
                         * Self-typed list. Java serialization walks it recursively, so a very deep
                         * chain can exhaust the stack.
                         */
                        private List<ChildAreaListBean> childAreaList;

                        public String getAreaCode() {
                            return areaCode;
                        }

                        public String getAreaName() {
                            return areaName;
                        }

                        /**
                         * Returns the stored list itself; changes made through it alter this node.
                         */
                        public List<ChildAreaListBean> getChildAreaList() {
                            return childAreaList;
                        }

                        public void setAreaCode(String areaCode) {
                            this.areaCode = areaCode;
                        }

                        public void setAreaName(String areaName) {
                            this.areaName = areaName;
                        }

                        /**
                         * Stores the given list without copying, so later changes by the caller
                         * show up here.
                         */
                        public void setChildAreaList(List<ChildAreaListBean> childAreaList) {
                            this.childAreaList = childAreaList;
                        }
                    }
                }
            }
        }
    }
}
