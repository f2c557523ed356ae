-- Stand-in for the management repository schema: the tables and views the harvester reads and
-- writes, created in H2 (Oracle mode). The repository's PL/SQL packages are not here; the one
-- package value read in plain SQL, the repository target's GUID, is an H2 constant.
CREATE TABLE mgmt_targets (target_guid RAW(16) PRIMARY KEY, target_name VARCHAR2(256),
  target_type VARCHAR2(64), display_name VARCHAR2(256), host_name VARCHAR2(256),
  timezone_region VARCHAR2(64), discovered_name VARCHAR2(256), category_prop_1 VARCHAR2(64),
  load_timestamp DATE);
CREATE TABLE mgmt_target_properties (target_guid RAW(16), property_name VARCHAR2(64),
  property_type VARCHAR2(64) DEFAULT 'INSTANCE', property_value VARCHAR2(1024));
CREATE TABLE mgmt_target_prop_defs (target_type VARCHAR2(64), property_name VARCHAR2(64),
  property_display_name VARCHAR2(256));
CREATE VIEW mgmt$target_properties AS SELECT t.target_name, t.target_type, p.property_name,
  p.property_value FROM mgmt_targets t, mgmt_target_properties p WHERE t.target_guid = p.target_guid;
CREATE TABLE gc$global_target_properties (target_name VARCHAR2(256), target_type VARCHAR2(64),
  lifecycle_status VARCHAR2(64));
CREATE TABLE mgmt_versions (component_name VARCHAR2(64), version VARCHAR2(64),
  component_mode VARCHAR2(64));
CREATE TABLE mgmt_license_usage_history (pack_label VARCHAR2(64), src_id VARCHAR2(256),
  src_type NUMBER, count NUMBER, last_used_timestamp DATE);
CREATE TABLE mgmt_fu_registrations (feature_id NUMBER, feature_name VARCHAR2(256),
  collection_mode NUMBER);
CREATE TABLE mgmt_fu_statistics (feature_id NUMBER, target_guid RAW(16), isused NUMBER,
  last_sample_date DATE);
CREATE TABLE mgmt_ecm_snapshot (snapshot_guid RAW(16), target_name VARCHAR2(256),
  target_type VARCHAR2(64), snapshot_type VARCHAR2(64), is_current VARCHAR2(1));
CREATE TABLE mgmt_inv_container (snapshot_guid RAW(16), container_name VARCHAR2(256),
  container_location VARCHAR2(1024), container_type VARCHAR2(1));
CREATE TABLE v$instance (host_name VARCHAR2(64), parallel VARCHAR2(3));
CREATE TABLE v$database (name VARCHAR2(9));
CREATE SCHEMA mgmt_admin_data;
CREATE CONSTANT mgmt_admin_data.get_em_repos_target_guid VALUE X'0000000000000000000000000000E1E1';
CREATE ALIAS nls_upper FOR 'repostub.H2OracleConnection.nlsUpper';
CREATE ALIAS nls_lower FOR 'repostub.H2OracleConnection.nlsLower';
-- the harvester's own tables
CREATE TABLE mgmt_ocm_upl_props (name VARCHAR2(64) PRIMARY KEY, str_value VARCHAR2(1024),
  num_value NUMBER, ts_value TIMESTAMP);
CREATE TABLE mgmt_ocm_upl_metrics (target_name VARCHAR2(256), target_type VARCHAR2(64),
  snapshot_type VARCHAR2(64), table_name VARCHAR2(64), addl_target_info VARCHAR2(1024),
  is_changed NUMBER DEFAULT 1, last_harvest_ts DATE);
CREATE INDEX mgmt_ocm_upl_metrics_uk ON mgmt_ocm_upl_metrics (target_name, target_type,
  snapshot_type, table_name, addl_target_info);
CREATE TABLE mgmt_ocm_upl_metrics_tmp (target_name VARCHAR2(256), target_type VARCHAR2(64),
  idx NUMBER);
CREATE TABLE mgmt_ocm_upl_md_tbls (target_type VARCHAR2(64), snapshot_type VARCHAR2(64),
  table_name VARCHAR2(64), kind NUMBER);
CREATE TABLE mgmt_ocm_upl_periodic_full (target_type VARCHAR2(64), snapshot_type VARCHAR2(64),
  table_name VARCHAR2(64), period NUMBER, last_update DATE);
