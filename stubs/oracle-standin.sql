-- Stands in for Oracle's data dictionary on MariaDB: the view user_tab_partitions, with Oracle's
-- columns and high_value text, over information_schema.PARTITIONS of the current database, and a
-- function TO_DATE(text, format, nls) that evaluates such high_value text into a DATETIME.
CREATE OR REPLACE VIEW user_tab_partitions AS
SELECT UPPER(TABLE_NAME) AS table_name,
       PARTITION_NAME AS partition_name,
       CASE WHEN PARTITION_DESCRIPTION = 'MAXVALUE' THEN 'MAXVALUE'
            ELSE CONCAT('TO_DATE('' ', DATE_FORMAT(TRIM(BOTH '''' FROM PARTITION_DESCRIPTION), '%Y-%m-%d %H:%i:%s'),
                        ''', ''SYYYY-MM-DD HH24:MI:SS'', ''NLS_CALENDAR=GREGORIAN'')') END AS high_value,
       TABLESPACE_NAME AS tablespace_name,
       PARTITION_ORDINAL_POSITION AS partition_position,
       TABLE_ROWS AS num_rows
FROM information_schema.PARTITIONS
WHERE TABLE_SCHEMA = DATABASE() AND PARTITION_NAME IS NOT NULL;

CREATE OR REPLACE FUNCTION TO_DATE(txt VARCHAR(64), fmt VARCHAR(64), nls VARCHAR(64)) RETURNS DATETIME DETERMINISTIC
RETURN STR_TO_DATE(TRIM(txt),
  REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(fmt, 'SYYYY', '%Y'), 'HH24', '%H'), 'MI', '%i'), 'SS', '%s'), 'MM', '%m'), 'DD', '%d'));
